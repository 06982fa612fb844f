// Stand-in for buildconfig.BuildFlags of the smart-home SDK (outside code): switches the SDK is
// built with. Plain stand-in: every switch off.
package buildconfig;

public final class BuildFlags {
    /** Whether a configuration binds the process to the connected Wi-Fi network. */
    public static boolean bindWifiNetwork = false;

    private BuildFlags() {
    }
}
