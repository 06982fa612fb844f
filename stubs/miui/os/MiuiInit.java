// Stand-in for miui.os.MiuiInit of the OS vendor's framework (the host on a real phone). A factory
// reset is asked of the Android host the way the platform's own settings do it: the FACTORY_RESET
// broadcast to the system package (only a privileged app is allowed to send it; elsewhere the host
// refuses it).
package miui.os;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

public final class MiuiInit {
    private MiuiInit() {
    }

    /** @param eraseApps also erase installed applications (a vendor option; the host reset erases all user data). */
    public static void doFactoryReset(boolean eraseApps) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("no application");
        }
        Intent intent = new Intent(Intent.ACTION_FACTORY_RESET);
        intent.setPackage("android");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra(Intent.EXTRA_REASON, "finddevice erase");
        app.sendBroadcast(intent);
    }
}
