/*
 * Lazily creates and registers two high-importance notification channels, a default one and one
 * shown publicly on the lock screen, and sets their ids on notification builders. Each channel is
 * built at most once per process under its own lock and cached in a static field, so later calls
 * just return the cached id.
 */
package app.telephony;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.xiaomi.finddevice.FindDeviceResources;

public class NotificationChannels {

    public static final String DEFAULT_CHANNEL_ID = "default";
    public static final String LOCKSCREEN_CHANNEL_ID = "lockscreen";

    public static final int DEFAULT_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
    public static final int DEFAULT_CHANNEL_NAME_RES = FindDeviceResources.StringRes.notification_open_find;
    public static NotificationChannel defaultChannel = null;
    /**
     * Guards defaultChannel; the lock-screen channel has a separate lock, so creating one channel
     * never waits on the other.
     */
    public static final Object defaultChannelLock = new Object();

    public static final int LOCKSCREEN_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
    public static final int LOCKSCREEN_CHANNEL_NAME_RES = FindDeviceResources.StringRes.app_name;
    public static NotificationChannel lockscreenChannel = null;
    public static final Object lockscreenChannelLock = new Object();

    /**
     * On first use this also creates and registers the channel before setting its id on the
     * builder.
     */
    public static void setDefaultChannel(Context context, Notification.Builder builder) {
        String channelId = getDefaultChannelId(context);

        builder.setChannelId(channelId);
    }

    public static void setLockscreenChannel(Context context, Notification.Builder builder) {
        String channelId = getLockscreenChannelId(context);

        builder.setChannelId(channelId);
    }

    public static String getDefaultChannelId(Context context) {
        synchronized (defaultChannelLock) {
            if (defaultChannel == null) {
                // The display name is resolved from resources only at this first creation; the
                // cached channel keeps that string for the rest of the process.
                defaultChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, context.getString(DEFAULT_CHANNEL_NAME_RES), DEFAULT_IMPORTANCE);
                defaultChannel.enableLights(true);
                defaultChannel.enableVibration(true);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(defaultChannel);
            }
            return defaultChannel.getId();
        }
    }

    public static String getLockscreenChannelId(Context context) {
        synchronized (lockscreenChannelLock) {
            if (lockscreenChannel == null) {
                lockscreenChannel = new NotificationChannel(LOCKSCREEN_CHANNEL_ID, context.getString(LOCKSCREEN_CHANNEL_NAME_RES), LOCKSCREEN_IMPORTANCE);

                lockscreenChannel.enableLights(true);
                lockscreenChannel.enableVibration(true);
                // VISIBILITY_PUBLIC lets the full content show on a secure lock screen; besides id
                // and name, this setting alone sets this channel apart from the default one.
                lockscreenChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(lockscreenChannel);
            }
            return lockscreenChannel.getId();
        }
    }
}
