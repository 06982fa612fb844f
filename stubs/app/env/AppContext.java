// Stand-in for app.env.AppContext of the smart-home/IoT SDK (outside code the tree lacks): the SDK's
// view of the host app. Only isDebug is called (provision.config.ConfigLog copies its lines to
// logcat in debug builds); the host here is a release build.
package app.env;

public final class AppContext {
    private AppContext() {
    }

    public static boolean isDebug() {
        return false;
    }
}
