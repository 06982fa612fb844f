/*
 * Passes each broadcast that carries a fid, together with its components, on to
 * CheckOnlineHelper.checkBroadcast.
 */
package notify;

import android.text.TextUtils;

import com.xiaomi.finddevice.coreserver.business.lostnotify.CheckOnlineHelper;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;

import ble.broadcast.BaseComponent;

import java.util.List;

public class CheckOnlineListener implements BroadcastListener{

    @Override
    public void onBroadcast(FindMyBroadcast broadcast, List<BaseComponent> componentList) {
        String fid = broadcast.getFid();
        // A null or empty fid drops the broadcast before the helper is reached.
        if(TextUtils.isEmpty(fid)) return;
        CheckOnlineHelper.checkBroadcast(broadcast, componentList);
    }
}
