// Stand-in for uh.PushLogging, the log hook of the push SDK (MiPush; obfuscated package "uh", no
// file of it in the tree). The app hands it a logger so that the SDK's messages reach the app's
// log. There is no push SDK on the host; the logger is kept for the push stand-ins to write to.
package uh;

import android.content.Context;

import app.logging2.Logger;

public final class PushLogging {
    public static volatile Logger sLogger;

    private PushLogging() {
    }

    public static void setLogger(Context context, Logger logger) {
        sLogger = logger;
    }
}
