package app.plugin.state

/**
 * The plugin-config update progress of one PluginDeviceState. PluginDeviceState only creates it
 * and prints it; no member of it is called in the tree.
 */
class UpdateState {
    override fun toString(): String = "UpdateState()"
}
