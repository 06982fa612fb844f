package app.cloud.util;

import java.util.regex.Pattern;

/**
 * Strips what must not reach the log from a message: the query part of any URL in it, where the
 * request's signed and encrypted parameters travel.
 */
public class LogSanitizer {
    private static final Pattern URL_QUERY = Pattern.compile("(https?://[^\\s?#]*)\\?[^\\s#]*");

    public static String sanitize(String message) {
        if (message == null) {
            return null;
        }
        return URL_QUERY.matcher(message).replaceAll("$1?<hidden>");
    }
}
