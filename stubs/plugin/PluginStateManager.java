// Stand-in for the plugin (device model config) manager of the smart-home (IoT) SDK (outside code),
// which downloads model configs (PluginDeviceInfo) from the maker's cloud. No config server is here:
// it knows the configs the host holds (putPluginInfo, as the phone's SDK keeps those it downloaded);
// an update with none held fails with "not connected", with some it needs none ("no need update").
package plugin;

import android.content.Context;

import com.smarthome.core.modelconfig.PluginDeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.net.CoreError;

public class PluginStateManager {
    public static final PluginStateManager INSTANCE = new PluginStateManager();

    private volatile Context context;

    private final Map<String, PluginDeviceInfo> configs = new ConcurrentHashMap<>();

    public static PluginStateManager getInstance() {
        return INSTANCE;
    }

    public void setLogger(Context context) {
        this.context = context;
    }

    /** A model config the host holds, by its model. */
    public void putPluginInfo(PluginDeviceInfo info) {
        configs.put(info.getModel(), info);
    }

    /** Forgets the configs held. */
    public void clear() {
        configs.clear();
    }

    /**
     * The model config (a PluginDeviceInfo) for the model, or null if none is held.
     */
    @SuppressWarnings("unchecked")
    public <T> T getPluginInfo(String model) {
        return model == null ? null : (T) configs.get(model);
    }

    public <T> T getPluginRecord(String model) {
        return getPluginInfo(model);
    }

    /**
     * The model whose config carries this product id, or null.
     */
    public String getModelName(int productId) {
        for (PluginDeviceInfo info : configs.values()) {
            if (info.getProductId() == productId) {
                return info.getModel();
            }
        }
        return null;
    }

    /**
     * The text for an error code from the configs; none is known here.
     */
    public String getMessage(int code) {
        return null;
    }

    /**
     * The connect state the configs record for a device; 0 (none) here.
     */
    public int getState(String did) {
        return 0;
    }

    public void updateConfig(boolean force, PluginConfigListener listener) {
        if (listener != null) {
            listener.onFailure(new CoreError(-1, configs.isEmpty() ? "not connected" : "no need update"));
        }
    }
}
