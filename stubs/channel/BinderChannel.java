// Stand-in for channel.BinderChannel, the host's "send last location" service (outside code the
// tree lacks). The setting is kept in Settings.Secure of the host, where the service would keep it.
package channel;

import android.content.Context;
import android.provider.Settings;

public final class BinderChannel {
    private static final String KEY_SEND_LAST_LOCATION = "find_device_send_last_location";

    private BinderChannel() {
    }

    public static boolean isServiceAvailable(Context context) {
        return true;
    }

    public static boolean isSendLastLocationSupported(Context context) {
        return true;
    }

    public static boolean isSendLastLocationEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_SEND_LAST_LOCATION, 0) == 1;
    }

    public static void setSendLastLocation(Context context, boolean enable) {
        Settings.Secure.putInt(context.getContentResolver(), KEY_SEND_LAST_LOCATION, enable ? 1 : 0);
    }

    public static void applySendLastLocation(Context context, boolean enable) {
        // The host applies the stored setting; this stand-in has nothing further to apply.
    }
}
