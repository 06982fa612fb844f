// Stand-in for f8.SdkInitializer, the initialiser of an outside SDK (obfuscated package "f8", no
// file of it in the tree) that Application.onCreate calls after the statistics set-up. The SDK is
// not on the host; init keeps the application context as the SDK would.
package f8;

import android.content.Context;

public final class SdkInitializer {
    public static volatile Context sContext;

    private SdkInitializer() {
    }

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
    }
}
