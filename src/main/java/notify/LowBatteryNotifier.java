/*
 * Sends one low-battery notification per device fid when a single-component broadcast reports
 * deviceType 1 with battery at or below LOW_BATTERY_THRESHOLD. A boolean flag in SpStorage under
 * NOTIFY_KEY_PREFIX plus the fid records that the notice was sent. A later reading above the
 * threshold clears the flag so that the next drop notifies again.
 */
package notify;

import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;
import com.xiaomi.finddevice.v2.SpStorage;

import app.device.common.ForegroundNotifications;
import app.proxy.Logger;
import ble.broadcast.BaseComponent;

import java.util.List;

public class LowBatteryNotifier implements BroadcastListener {
    public static final String NOTIFY_KEY_PREFIX = "key_has_notify_";
    public static final int LOW_BATTERY_THRESHOLD = 10;

    @Override
    public void onBroadcast(FindMyBroadcast broadcast, List<BaseComponent> componentList) {
        // Lists with zero or several components are ignored; only a lone component is checked.
        if(componentList.size() != 1)  return;

        BaseComponent component = componentList.get(0);
        // 电量触发通知
        if(component != null && !TextUtils.isEmpty(component.fid) && component.deviceType == 1 && component.battery <= LOW_BATTERY_THRESHOLD) {
            // Example: battery 10 meets the threshold and notifies once; further readings of 10 or
            // below are skipped while the flag stays true.
            String notifyKey = NOTIFY_KEY_PREFIX + component.fid;
            boolean hasNotify = SpStorage.getBoolean(Application.getCurrent(), notifyKey, false);
            if(!hasNotify) {
                notifyLowBattery(component);
                // Written after the notification is shown, so an exception inside notifyLowBattery
                // leaves the flag false.
                SpStorage.saveBoolean(Application.getCurrent(), notifyKey, true);
            }
        }
        // 电量恢复后，重置通知
        else if(component != null && !TextUtils.isEmpty(component.fid) && component.deviceType == 1 && component.battery >
            LOW_BATTERY_THRESHOLD) {
            // Battery 11 lands here and resets the flag; null components, empty fids and other
            // device types reach neither branch.
            SpStorage.saveBoolean(Application.getCurrent(), NOTIFY_KEY_PREFIX + component.fid, false);
        }
    }

    /**
     * Shows a retrieve foreground notification for the component's fid, passing "0" as the second
     * id and the low-battery title and text resources.
     */
    public final void notifyLowBattery(BaseComponent component) {
        Logger.info("send message low battery");
        // 通知
        ForegroundNotifications.showRetrieveNotification(Application.getCurrent(), component.fid, "0",
            Application.getCurrent().getString(FindDeviceResources.StringRes.xiaomi_tag_low_battery),
            Application.getCurrent().getString(FindDeviceResources.StringRes.please_replace_the_battery_in_time));
    }
}
