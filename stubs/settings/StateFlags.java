// Stand-in for settings.StateFlags of the smart-home (IoT) SDK (outside code): test switches of the
// SDK's debug builds. ready makes a 401 fail without a token refresh; off unless a test sets it.
package settings;

public class StateFlags {
    public static volatile boolean ready = false;
}
