/*
 * Turns Bluetooth broadcasts into a queue of devices to connect to, one at a time. Offline
 * broadcasts for known devices add them to a deque, and online broadcasts take them out. A
 * dedicated handler thread runs every queue change, so each step happens in the order its message
 * was posted. Each connection attempt registers a one-shot state listener. When that listener
 * fires, or when the attempt cannot start, the head device is dropped and the next one is tried.
 */
package notify;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;

import app.device.command.CmdSender;
import app.device.command.KeyInfo;
import app.proxy.Logger;
import ble.broadcast.BaseComponent;
import callback.AbstractManager;
import encoding.Base64Util;

import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class OfflineBroadcastReceiver implements BroadcastListener {
    public static final String TAG = "OfflineBroadcastReceiveListener";
    public static final int BUSINESS_TYPE_OFFLINE = 0x202;
    public static final int BUSINESS_TYPE_ONLINE = 0x203;
    // 定义消息类型
    public static final int MSG_OFFLINE_RECEIVED = 1;
    public static final int MSG_REMOVE_DEVICE = 2;
    public static final int MSG_CONNECT_NEXT = 3;
    public static final int MSG_CONNECTION_COMPLETE = 4;

    public boolean connecting = false;
    /**
     * Holds devices waiting for a connection; the head is the one being connected while connecting
     * is true.
     */
    public final Deque<FDevice> pendingDevices = new LinkedList<>();
    /**
     * Kept in step with pendingDevices so the same fid is queued only once, whatever FDevice
     * instance arrives.
     */
    public final Set<String> pendingFids = new HashSet<>();
    public static final long MIN_CONNECT_INTERVAL_MS = 15 * 60 * 1000; // 15 min
    /**
     * Maps each fid to the elapsedRealtime of its last connect attempt that autoConnect accepted;
     * entries are only added or overwritten, so failed attempts do not start the 15-minute wait.
     */
    public final Map<String, Long> lastConnectTimes = new HashMap<>();
    public final HandlerThread handlerThread = new HandlerThread("OfflineBroadcastReceiveListener");
    public final Handler handler;

    public OfflineBroadcastReceiver() {
        handlerThread.start();
        // The handler uses the looper of handlerThread, so every message below runs one after
        // another on that one thread; message codes not listed are ignored.
        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MSG_OFFLINE_RECEIVED:
                        handleOfflineDevice((FDevice) msg.obj);
                        break;
                    case MSG_REMOVE_DEVICE:
                        Logger.info(TAG, "handleRemoveDevice");
                        handleRemoveDevice((FDevice) msg.obj);
                        break;
                    case MSG_CONNECT_NEXT:
                        Logger.info(TAG, "handleConnectNext");
                        handleConnectNext();
                        break;
                    case MSG_CONNECTION_COMPLETE:
                        Logger.info(TAG, "handleConnectionComplete");
                        handleConnectionComplete((FDevice) msg.obj);
                        break;
                }
            }
        };
    }

    @Override
    public void onBroadcast(FindMyBroadcast broadcast, List<BaseComponent> componentList) {
        // Each component is dispatched on its own, so one broadcast can post several messages.
        if (componentList == null || componentList.isEmpty()) return;
        componentList.forEach(component -> dispatchBroadcast(broadcast, component));
    }

    private void handleOfflineDevice(FDevice device) {
        enqueueOffline(device);
    }

    private void handleRemoveDevice(FDevice device) {
        removePendingDevice(device);
    }

    private void handleConnectNext() {
       connectNextDevice();
    }

    private void handleConnectionComplete(FDevice device) {
        onConnectionComplete(device);
    }

    // 入队
    public final void enqueueOffline(FDevice device) {
        String fid = device.getFid();
        // 15min内连续收到离线广播，只连接一次
        long interval = -0x80000000L;
        // A fid never seen before gets a time far in the past. For example, with now = 1,000,000
        // the difference is about 2.15 billion ms, well over 900,000, so it passes the check
        // below.
        Long lastTime = lastConnectTimes.getOrDefault(fid, interval);
        long now = SystemClock.elapsedRealtime();
        // Worked case: last attempt at 500,000 ms and now 1,000,000 ms gives 500,000 < 900,000, so
        // the broadcast is ignored and nothing is queued.
        if ((lastTime != null) && (now - lastTime < MIN_CONNECT_INTERVAL_MS)) {
            Logger.info(TAG, "do not offer because interval < 15min");
            return;
        }
        // 入队
        if (!pendingFids.contains(fid)) {
            pendingDevices.offer(device);
            pendingFids.add(fid);
        }
        // This is posted even when the fid was already queued; connectNextDevice returns at once
        // if a connection is in progress.
        handler.sendEmptyMessage(MSG_CONNECT_NEXT);
    }

    // 连接
    public final void connectNextDevice() {
        // The connecting flag limits the queue to one attempt at a time; it is cleared only in
        // onConnectionComplete.
        if (connecting || pendingDevices.isEmpty()) {
            Logger.warn(TAG, "isConnecting=" + connecting + " return");
            return;
        }
        // Peek, not poll: the device stays at the head until onConnectionComplete or
        // removePendingDevice drops it, or autoConnect fails.
        FDevice device = pendingDevices.peek();
        if(device == null) return;

        byte[] primaryKey = Base64Util.decode(device.getSessionInfo().getPrimaryKey());
        byte[] secondaryKey = Base64Util.decode(device.getSessionInfo().getSecondaryKey());
        KeyInfo keyInfo = new KeyInfo(primaryKey, secondaryKey);

        HashSet<String> eidSet = new HashSet<>();
        HashMap<Integer, HashSet<String>> eidMap = new HashMap<>();
        int componentId;
        // Single-component devices use component 0 and all others use component 4. The eid lists
        // for that component, online and offline, are merged into one set, and duplicates
        // collapse.
        if (DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(device)) {
            componentId = 0;
            eidSet.addAll(EidManager.getInstance().getOnlinePartsEidList(device, "0"));
            eidSet.addAll(EidManager.getInstance().getOfflinePartsEidList(device, "0"));
        } else {
            componentId = 4;
            eidSet.addAll(EidManager.getInstance().getOnlinePartsEidList(device, "4"));
            eidSet.addAll(EidManager.getInstance().getOfflinePartsEidList(device, "4"));
        }
        // eidMap always has exactly one entry, keyed by the chosen componentId.
        eidMap.put(componentId, eidSet);

        Logger.info(TAG, "connect ble: fid=" + device.getFid() + ", keyInfo=" + keyInfo
            + ", eidMapSize=" + eidMap.size() + ", componentId=" + componentId);

        // The listener reacts only to BLE events for this device's fid. Both success and
        // disconnect remove it and post the same completion message, so the device leaves the
        // queue either way.
        AbstractManager connectStateListener = new AbstractManager() {
            @Override
            public void onConnected(String channel, String fid, String address) {
                if (!Objects.equals(channel, "channel_ble")) return;
                if (!fid.equals(device.getFid())) return;
                CmdSender.INSTANCE.removeConnectStateListener(this);
                Logger.info(TAG, "connect"+fid+" success, poll device ");
                // Posting instead of calling onConnectionComplete directly keeps the queue and
                // flag changes on the handler thread.
                Message msg = OfflineBroadcastReceiver.this.handler.obtainMessage(MSG_CONNECTION_COMPLETE, device);
                OfflineBroadcastReceiver.this.handler.sendMessage(msg);
            }

            @Override
            public void onDisconnected(String channel, String fid, String address, String reason) {
                if (!fid.equals(device.getFid())) return;
                if (!Objects.equals(channel, "channel_ble")) return;
                CmdSender.INSTANCE.removeConnectStateListener(this);
                Logger.info(TAG, "onDisconnected, remove device");
                Message msg = OfflineBroadcastReceiver.this.handler.obtainMessage(MSG_CONNECTION_COMPLETE, device);
                OfflineBroadcastReceiver.this.handler.sendMessage(msg);
            }
        };
        // The listener is registered before autoConnect is called, so a state change reported
        // during or just after the call still reaches it.
        CmdSender.INSTANCE.addConnectStateListener(connectStateListener);

        // Set before calling autoConnect; if the call fails, onConnectionComplete below clears it
        // again.
        connecting = true;
        boolean connectResult = CmdSender.INSTANCE.autoConnect(device.getFid(), "", componentId, keyInfo, eidMap);
        if (connectResult) {
            lastConnectTimes.put(device.getFid(), SystemClock.elapsedRealtime());
        } else {
            // On failure the listener is removed and the device is dropped from the queue so the
            // next queued device is tried; a later offline broadcast can queue it again.
            CmdSender.INSTANCE.removeConnectStateListener(connectStateListener);
            onConnectionComplete(device);
        }
    }

    /**
     * Removes every queued entry with the same fid, not just the head, then clears the flag and
     * asks for the next device.
     */
    public final void onConnectionComplete(FDevice device) {
        // 从待连接中删除并拉取
        pendingDevices.removeIf(pending -> hasSameFid(device, pending));
        pendingFids.remove(device.getFid());
        connecting = false;
        handler.sendEmptyMessage(MSG_CONNECT_NEXT);
    }

    private static boolean hasSameFid(FDevice thiz, FDevice that) {
        return that.getFid().equals(thiz.getFid());
    }

    /**
     * The connecting flag is left unchanged here. If the device being connected is removed, its
     * queue entry goes at once, but the next device waits until that device's listener posts
     * completion, which then finds nothing left to remove.
     */
    public final void removePendingDevice(FDevice device) {
        // 从待连接中删除
        if(pendingFids.contains(device.getFid())) {
            pendingDevices.removeIf(pending -> device.getFid().equals(pending.getFid()));
            pendingFids.remove(device.getFid());
        }
    }

    /**
     * Only components with id "0" or "4" that belong to a device found in the local database are
     * handled. Business type 0x202 queues the device and 0x203 removes it; any other type is
     * ignored.
     */
    public final void dispatchBroadcast(FindMyBroadcast broadcast, BaseComponent component) {
        if (component == null) return;
        // 只处理组件 0 和 4
        if(!(component.componentId.equals("0") || component.componentId.equals("4"))) return;

        // 判断设备是否在本地数据库
        FDevice device = DeviceListBusiness.getInstance().getDeviceByFidFromDB(component.fid);
        if (device == null) return;

        if (broadcast.getBusinessType() == BUSINESS_TYPE_OFFLINE) {
            Logger.info(TAG, "receive offline broadcast: " + device.getFid());
            Message msg = handler.obtainMessage(MSG_OFFLINE_RECEIVED, device);
            handler.sendMessage(msg);
        } else if (broadcast.getBusinessType() == BUSINESS_TYPE_ONLINE) {
            Logger.info(TAG, "receive online broadcast: " + device.getFid());
            Message msg = handler.obtainMessage(MSG_REMOVE_DEVICE, device);
            handler.sendMessage(msg);
        }
    }
}
