package app.ble;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs Bluetooth events: plain lines by channel, and numbered steps of a connect or bind flow.
 * A step is started, may collect parameters, and is reported once with its result and duration;
 * reporting forgets it.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";
    private static volatile EventLogger sInstance;

    private volatile Context context;
    private volatile Object provider;
    private final Map<Integer, Long> stepStart = new HashMap<>();
    private final Map<Integer, Map<String, String>> stepParams = new HashMap<>();

    public static EventLogger getInstance() {
        if (sInstance == null) {
            synchronized (EventLogger.class) {
                if (sInstance == null) {
                    sInstance = new EventLogger();
                }
            }
        }
        return sInstance;
    }

    public static EventLogger getInstance(Context context) {
        EventLogger logger = getInstance();
        if (context != null && logger.context == null) {
            logger.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return logger;
    }

    /**
     * The app's Bluetooth core provider (an app.ble.BleCoreProvider), kept for the loggers that
     * need device details.
     */
    public <P> void setProvider(P provider) {
        this.provider = provider;
    }

    public Object getProvider() {
        return provider;
    }

    public void log(String channel, String message) {
        Log.i(channel, message == null ? "" : message);
    }

    public synchronized void startStep(int step) {
        stepStart.put(step, SystemClock.elapsedRealtime());
        stepParams.remove(step);
    }

    public synchronized void finishStep(int step) {
        reportResult(step, 0);
    }

    public synchronized void addParam(int step, String key, String value) {
        Map<String, String> params = stepParams.get(step);
        if (params == null) {
            params = new HashMap<>();
            stepParams.put(step, params);
        }
        params.put(key, value);
    }

    /**
     * Logs the step with its result, the time since startStep (-1 if it was never started) and
     * its parameters, then forgets it.
     */
    public synchronized void reportResult(int step, int result) {
        Long start = stepStart.remove(step);
        Map<String, String> params = stepParams.remove(step);
        long duration = start == null ? -1 : SystemClock.elapsedRealtime() - start;
        Log.i(TAG, "step " + step + " result=" + result + " duration=" + duration + " params=" + params);
    }

    public void request(String did, int type, Bundle data) {
        Log.i(TAG, "request did=" + did + " type=" + type + " data=" + data);
    }
}
