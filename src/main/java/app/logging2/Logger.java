/*
 * Declares error, info and debug logging calls for implementations to provide.
 */
package app.logging2;

public interface Logger {
    void error(String message, Throwable t);

    void info(String message);

    void debug(String message);
}
