// Stand-in for stat.StatClient, the usage-statistics client of a cloud SDK the tree lacks (outside
// code): report sends one service event (auth type, device id, service package and version) to
// the statistics server. The stand-in sends nothing and answers as if the report went through.
package stat;

import android.content.Context;

public final class StatClient {
    private StatClient() {
    }

    public static void report(Context context, String authType, String deviceId, String servicePackage,
                              String version) throws StatException, StatFailException {
    }

    /** The report could not be made (no connection, bad answer). */
    public static class StatException extends Exception {
        public StatException(String message) {
            super(message);
        }
    }

    /** The server refused the report. */
    public static class StatFailException extends Exception {
        public StatFailException(String message) {
            super(message);
        }
    }
}
