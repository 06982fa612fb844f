// Stand-in for the plugin (device model config) manager of the smart-home (IoT) SDK (outside code),
// which downloads model configs (PluginDeviceInfo) from the maker's cloud. No config server is here:
// no model is known, and an update fails with "not connected".
package plugin;

import android.content.Context;

import app.net.CoreError;

public class PluginStateManager {
    public static final PluginStateManager INSTANCE = new PluginStateManager();

    private volatile Context context;

    public static PluginStateManager getInstance() {
        return INSTANCE;
    }

    public void setLogger(Context context) {
        this.context = context;
    }

    /**
     * The model config (a PluginDeviceInfo) for the model; none is known here.
     */
    public <T> T getPluginInfo(String model) {
        return null;
    }

    public <T> T getPluginRecord(String model) {
        return getPluginInfo(model);
    }

    /**
     * The model whose config carries this product id; none is known here.
     */
    public String getModelName(int productId) {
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
            listener.onFailure(new CoreError(-1, "not connected"));
        }
    }
}
