package app.plugin.state;

import plugin.PluginStateManager;

/**
 * Where the app reaches the smart-home plugin (model config) manager.
 */
public final class PluginState {
    public static final PluginStateManager manager = PluginStateManager.getInstance();

    private PluginState() {
    }
}
