/*
 * Declares a three-level logging contract; only errors carry a throwable.
 */
package app.logging2;

public interface Logger {
    void error(String str, Throwable th);

    void info(String str);

    void debug(String str);
}
