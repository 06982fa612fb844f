package util;

import android.os.Handler;
import android.os.Looper;

/**
 * The process-wide handler of the main thread: callbacks from background work post their UI steps
 * through it.
 */
public class ReconnectingServiceClient extends Handler {
    private static final ReconnectingServiceClient INSTANCE = new ReconnectingServiceClient();

    private ReconnectingServiceClient() {
        super(Looper.getMainLooper());
    }

    public static ReconnectingServiceClient getInstance() {
        return INSTANCE;
    }
}
