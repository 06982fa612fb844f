package plc.discovery;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.smarthome.device.Device;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import provision.core.ProvisionerHolder;
import result.ErrorInfo;
import result.ResultCallback;

/**
 * Runs the search for a newly configured device: polls the provisioner for the devices bound with
 * the searcher's bind key, every RETRY_DELAY_MS (PlcDeviceFinder's poll interval), until some are
 * found (success) or the search's timeout passes (failure). One search runs at a time; its results go to the
 * current connection listener. Callbacks run on the main thread.
 */
public class DeviceSearchManager {
    public static final int RETRY_DELAY_MS = 6000;

    private static volatile DeviceSearchManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private DeviceSearcher searcher;
    private DeviceConnectionListener listener;
    private boolean finding;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceConnectionListener current = listener;
            stopAll();
            if (current != null) {
                current.onDeviceConnectionFailure();
            }
        }
    };

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    public static DeviceSearchManager getInstance() {
        if (instance == null) {
            synchronized (DeviceSearchManager.class) {
                if (instance == null) {
                    instance = new DeviceSearchManager();
                }
            }
        }
        return instance;
    }

    /** Keeps the token of the device with this did for the search. */
    public void putToken(String did, String token) {
        if (did != null && token != null) {
            tokens.put(did, token);
        }
    }

    public boolean isFinding() {
        return finding;
    }

    public void setConnectionListener(DeviceConnectionListener listener) {
        this.listener = listener;
    }

    public void startSearch(DeviceSearcher searcher, long timeoutMs, DeviceConnectionListener listener) {
        stopAll();
        this.searcher = searcher;
        this.listener = listener;
        this.finding = true;
        handler.postDelayed(timeoutRunnable, timeoutMs);
        poll();
    }

    private void poll() {
        final DeviceSearcher current = searcher;
        if (!finding || current == null) {
            return;
        }
        ProvisionerHolder.getInstance().pollDevices(current.bindKey, new ResultCallback<List<Device>, ErrorInfo>() {
            @Override
            public void onSuccess(final List<Device> devices) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!finding || searcher != current) {
                            return;
                        }
                        if (devices != null && !devices.isEmpty()) {
                            DeviceConnectionListener found = listener;
                            stopAll();
                            if (found != null) {
                                found.onDeviceConnectionSuccess(devices);
                            }
                        } else {
                            handler.postDelayed(pollRunnable, RETRY_DELAY_MS);
                        }
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finding && searcher == current) {
                            handler.postDelayed(pollRunnable, RETRY_DELAY_MS);
                        }
                    }
                });
            }
        });
    }

    /** Stops the search if it is the running one. */
    public void stopSearch(DeviceSearcher searcher) {
        if (searcher != null && searcher == this.searcher) {
            stopAll();
        }
    }

    public void stopAll() {
        finding = false;
        searcher = null;
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(pollRunnable);
    }

    /** Stops any search and forgets the listener and the tokens. */
    public void release() {
        stopAll();
        listener = null;
        tokens.clear();
    }
}
