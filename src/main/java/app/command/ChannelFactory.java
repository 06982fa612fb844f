/*
 * Picks the command manager that serves a ChannelInfo's channel string, returned from one shared,
 * eagerly built factory instance. Before choosing, it logs the channel, the API level and whether
 * three Bluetooth runtime permissions are granted. A null info, a null channel or an unknown
 * string yields null.
 */
package app.command;

import android.content.pm.PackageManager;
import android.os.Build;

import app.bluetooth.util.AppContext;
import app.device.command.ChannelInfo;
import app.proxy.Logger;
import androidx.core.content.ContextCompat;

public class ChannelFactory {

    public static final String TAG = "ChannelFactory";

    /**
     * Built when the class loads; getInstance always returns this same object.
     */
    public final static ChannelFactory INSTANCE = new ChannelFactory();

    public static ChannelFactory getInstance() {
        return INSTANCE;
    }

    public ChannelCmdManager getChannelCmdManager(ChannelInfo channelInfo) {
        // A null channelInfo gives a null channel, which is still logged before the null return
        // below.
        String channel = channelInfo == null ? null : channelInfo.getChannel();

        Logger.info("ChannelFactory", "getChannelCmdManager", "channel: " + channel);

        // Logs the API level and the granted Bluetooth runtime permissions
        try {
            Logger.info("ChannelFactory", "CmdManager run on api level =" + Build.VERSION.SDK_INT);
            Logger.info("ChannelFactory", "CmdManager has permission BLUETOOTH_SCAN=" + (ContextCompat.checkSelfPermission(AppContext.getContext(), "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED));
            Logger.info("ChannelFactory", "CmdManager has permission BLUETOOTH_ADVERTISE=" + (ContextCompat.checkSelfPermission(AppContext.getContext(), "android.permission.BLUETOOTH_ADVERTISE") == PackageManager.PERMISSION_GRANTED));
            Logger.info("ChannelFactory", "CmdManager has permission BLUETOOTH_CONNECT=" + (ContextCompat.checkSelfPermission(AppContext.getContext(), "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED));
        } catch (Exception e) {
            // Any exception from the permission checks is only logged, so manager selection still
            // runs.
            Logger.error("ChannelFactory", "CmdManager has permission exception=" + e);
        }

        // Required because a switch on a null String throws NullPointerException.
        if (channel == null) {
            return null;
        }
        // Matches are exact and case-sensitive: "channel_mma" returns MmaCommandManager.INSTANCE,
        // while "Channel_MMA" reaches default and returns null.
        switch (channel) {
            case "channel_iot":
                return IotCmdManager.getInstance();
            case "channel_lyr_iphone":
                return CmdManager.getInstance();
            case "channel_mma":
                return MmaCommandManager.INSTANCE;
            case "channel_lyr_watch":
                return CmdManagerLyrWatch.getInstance();
            case "channel_binder":
                return FindBinderChannelManager.getInstance();
            default:
                break;
        }

        return null;
    }
}
