/*
 * Callback contract taking a broadcast with its decoded component list; every listener here
 * implements it.
 */
package notify;

import com.xiaomi.finddevice.protocol.FindMyBroadcast;

import ble.broadcast.BaseComponent;

import java.util.List;

public interface BroadcastListener {
    void onBroadcast(FindMyBroadcast broadcast, List<BaseComponent> componentList);
}
