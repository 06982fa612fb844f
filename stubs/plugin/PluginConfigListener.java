// Stand-in for the plugin-config update listener of the smart-home (IoT) SDK (outside code).
package plugin;

import app.net.CoreError;

public interface PluginConfigListener {
    void onSuccess(boolean deviceListChanged, boolean developerListChanged);

    void onFailure(CoreError error);
}
