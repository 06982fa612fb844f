/*
 * Logging contract with a numeric level and a tag, plus a variant that takes a Throwable.
 */
package app.util2;

public interface Logger {
    void log(int level, String tag, String message);
    void logThrowable(int level, String tag, String message, Throwable throwable);
}
