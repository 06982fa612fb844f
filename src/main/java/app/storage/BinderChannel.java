package app.storage;

/**
 * The channel a BleDeviceStore reports its changes on. Only the listener type that
 * BleDeviceStore.registerListener takes; nothing in the tree calls a member of it.
 */
public final class BinderChannel {

    private BinderChannel() {
    }

    public interface Listener {
    }
}
