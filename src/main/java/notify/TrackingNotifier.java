/*
 * Shows a one-time tracking notification for broadcasts without a fid whose source EID has a
 * stored tracking record. The record is a JSON string in SpStorage under "sp_key_track_eid_hash"
 * plus the source EID, holding hasNotify and deviceName. After notifying, hasNotify is saved as
 * true, so later broadcasts from the same source stay silent. Broadcasts that carry a fid are
 * ignored.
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

import org.json.JSONObject;

public class TrackingNotifier implements BroadcastListener {
    @Override
    public void onBroadcast(FindMyBroadcast broadcast, List<BaseComponent> componentList) {
        String fid = broadcast.getFid();
        // Only fid-less broadcasts are handled; a non-empty fid skips everything.
        if(TextUtils.isEmpty(fid)) {
            String sourceEid = broadcast.getSourceEid();
            if(TextUtils.isEmpty(sourceEid)) {
                Logger.warn("sourceEid is empty " + broadcast.getEid());
                return;
            }

            String key = "sp_key_track_eid_hash" + sourceEid;
            String value = SpStorage.getString(Application.getCurrent(), key);

            Logger.info("sourceEid:" + sourceEid + " eid " + broadcast.getEid() + " isTrack " + !TextUtils.isEmpty(value));

            // No stored value means the source has no record, and nothing happens beyond the log
            // line.
            if(!TextUtils.isEmpty(value)) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // getBoolean and getString throw when a key is missing or not convertible; the
                    // catch below logs it, and nothing is shown or saved.
                    boolean hasNotify = jsonObject.getBoolean("hasNotify");
                    String deviceName = jsonObject.getString("deviceName");
                    if(!hasNotify) {
                        // Marks the broadcast object itself as tracking before notifying.
                        broadcast.setAdvTracking(1);
                        // A null component id falls back to 0 and is passed as the string "0".
                        int componentId = broadcast.getComponentId() != null ? broadcast.getComponentId() : 0;
                        ForegroundNotifications.showTrackingNotification(Application.getCurrent(), broadcast.getEid(),
                            Integer.toString(componentId),
                            Application.getCurrent().getString(FindDeviceResources.StringRes.discover_the_xiaomi_tag_that_is_following_your_movement, deviceName),
                            Application.getCurrent().getString( FindDeviceResources.StringRes.the_owner_can_view_its_location));

                        // Saved only after the notification call returns; if anything throws
                        // first, the save is skipped and a later broadcast tries again.
                        jsonObject.put("hasNotify", true);
                        SpStorage.saveString(Application.getCurrent(), key, jsonObject.toString());
                    }
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
    }
}
