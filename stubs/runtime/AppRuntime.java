// Stand-in for runtime.AppRuntime of the smart-home (IoT) SDK (outside code): the SDK's runtime, of
// which the tree only uses the handler of the main thread.
package runtime;

import android.os.Handler;
import android.os.Looper;

public class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }
}
