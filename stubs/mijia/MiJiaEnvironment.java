// Stand-in for the environment holder of the smart-home (IoT) SDK (outside code): the context the
// SDK was started with, null until it is set.
package mijia;

import android.content.Context;

public final class MiJiaEnvironment {
    private static volatile Context appContext;

    private MiJiaEnvironment() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
