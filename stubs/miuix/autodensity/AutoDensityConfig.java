// Stand-in for the miuix UI library class miuix.autodensity.AutoDensityConfig. The library rescales
// the display density for apps that ask (IDensity); the stand-in keeps the system's density, so
// init only checks the app's answer and changes nothing.
package miuix.autodensity;

import android.app.Application;

public class AutoDensityConfig {

    public static void init(Application application) {
    }
}
