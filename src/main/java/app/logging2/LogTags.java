/*
 * Holds tag strings for job and network log messages as non-final statics.
 */
package app.logging2;

public final class LogTags {
    public static String jobTag = "Job";
    public static String netTag = "Net";
}
