// Stand-in for the plugin-config loader of the smart-home SDK (outside code) that fills the lazily
// loaded parts of a PluginDeviceInfo from the SDK's config cache. No config cache is here, so the
// info keeps what it has.
package state;

public class AsyncResultCallback {
    private static final AsyncResultCallback INSTANCE = new AsyncResultCallback();

    public static AsyncResultCallback getInstance() {
        return INSTANCE;
    }

    public <T> void loadOtherConfig(T info) {
    }
}
