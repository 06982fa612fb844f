/*
 * Cuts repeated debug and warning logs about device state. Each public method builds a key from a
 * fixed prefix and the device fid, plus the change channel for status changes. It also builds a
 * comparison string and hands both to logWithDedup with a callback. logWithDedup checks the shared
 * static maps of last content and last log time per key, then calls back to print either the full
 * entry or a short [DUP] line. Inputs lacking a fid bypass the maps; most are logged directly,
 * while logDeviceInfo drops them.
 */
package app.bluetooth;

import android.text.TextUtils;

import com.xiaomi.finddevice.protocol.LyrDeviceEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.devicestate.ChangeChannel;
import app.devicestate.NearDeviceInfo;
import app.proxy.Logger;

public class DeviceChangeDeduplicator {
    /**
     * Last logged content per key; this class only adds or replaces entries and never removes
     * them, so the map grows with each distinct key.
     */
    public static final Map<String, String> lastContents = new ConcurrentHashMap<>();
    public static final Map<String, Long> lastLogTimes = new ConcurrentHashMap<>();
    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    public static final long dedupWindowMillis = 5 * 60 * 1000L;

    public static final String updateDeviceKey = "UpdateDeviceIfNeeded";
    public static final String handleLocationKey = "HandleComponentLocation";
    public static final String nearInfoStatusKey = "NotifyNearInfoStatusChange";
    public static final String onlineByFidKey = "IsDeviceOnlineByFid";
    public static final String deviceListChangeKey = "DeviceListBusinessOnChange";

    /**
     * The channel name is part of the key, so the same fid changing through two channels is
     * tracked as two separate streams.
     */
    public static void logDeviceStatusChange(final NearDeviceInfo deviceInfo, final ChangeChannel changeChannel) {
        if (deviceInfo == null || changeChannel == null || TextUtils.isEmpty(deviceInfo.fid)) {
            Logger.debug("newInfo changeChannel:" + changeChannel + " onDeviceStatusChanged deviceInfo:" + (deviceInfo != null ? deviceInfo.toLogString() : "null"));
            return;
        }

        logWithDedup(
                deviceListChangeKey + "_" + deviceInfo.fid + "_" + changeChannel.name(),
                "newInfo changeChannel:" + changeChannel + " onDeviceStatusChanged deviceInfo:" + deviceInfo.toDisplayString(),
                new DedupCallback() {
                    @Override
                    public void onNewContent() {
                        Logger.debug("newInfo changeChannel:" + changeChannel + " onDeviceStatusChanged deviceInfo:" + deviceInfo.toLogString());
                    }

                    @Override
                    public void onDuplicate(String key) {
                        // The duplicate line shows only the key and the info's lastUpdateTime.
                        Logger.debug("[DUP] " + key + ":" + deviceInfo.lastUpdateTime);
                    }
                }
        );
    }

    /**
     * A null fid skips dedup and logs the content as is; otherwise the content itself serves as
     * the comparison string.
     */
    public static void logComponentLocation(String fid, final String content) {
        if (fid == null) {
            Logger.debug(content);
            return;
        }

        logWithDedup(
                handleLocationKey + "_" + fid,
                content,
                new DedupCallback() {
                    @Override
                    public void onNewContent() {
                        Logger.debug(content);
                    }

                    @Override
                    public void onDuplicate(String key) {
                        Logger.debug("[DUP] " + key);
                    }
                }
        );
    }

    /**
     * The comparison string uses toStringExceptLastUpdateTime, while the new-content line prints
     * the device's toString, so the two strings can differ.
     */
    public static void logOnlineByFid(final String fid, final LyrDeviceEntity device) {
        if (fid == null || device == null) {
            Logger.debug("getLocalDevicesByFid found fid:" + fid + " Watch:" + (device != null ? device.toString() : "null"));
            return;
        }

        logWithDedup(
                onlineByFidKey + "_" + fid,
                "getLocalDevicesByFid found fid:" + fid + " Watch:" + device.toStringExceptLastUpdateTime(),
                new DedupCallback() {
                    @Override
                    public void onNewContent() {
                        Logger.debug("getLocalDevicesByFid found fid:" + fid + " Watch:" + device);
                    }

                    @Override
                    public void onDuplicate(String key) {
                        Logger.debug("[DUP] " + key + ":" + device.getUpdateTimestamps());
                    }
                }
        );
    }

    /**
     * An empty fid returns without logging anything; logged output goes through Logger.warn with
     * keyPrefix as the first argument.
     */
    public static void logDeviceInfo(final String keyPrefix, final NearDeviceInfo deviceInfo) {
        if (TextUtils.isEmpty(deviceInfo.fid)) {
            return;
        }

        logWithDedup(
                keyPrefix + "_" + deviceInfo.fid,
                deviceInfo.toDisplayString(),
                new DedupCallback() {
                    @Override
                    public void onNewContent() {
                        Logger.warn(keyPrefix, deviceInfo.toLogString());
                    }

                    @Override
                    public void onDuplicate(String key) {
                        Logger.warn("[DUP] " + key + ":" + deviceInfo.lastUpdateTime);
                    }
                }
        );
    }

    public interface DedupCallback {
        void onNewContent();
        void onDuplicate(String key);
    }

    // Same content for the same key within the window counts as a duplicate
    public static void logWithDedup(String key, String newContent, DedupCallback callback) {
        long now = System.currentTimeMillis();
        String lastContent = lastContents.get(key);
        Long lastLogTime = lastLogTimes.get(key);

        // Worked case: content A is logged at 0 min; A again at 4 min is a duplicate; A at 5 min
        // is not under 300000 ms, so it logs again. Different content logs at once.
        boolean isDuplicate = lastContent != null && lastContent.equals(newContent)
                && lastLogTime != null && (now - lastLogTime) < dedupWindowMillis;

        if (isDuplicate) {
            callback.onDuplicate(key);
        } else {
            // Only printed entries update the maps, so the window counts from the last printed
            // entry, not from the last duplicate.
            callback.onNewContent();
            lastContents.put(key, newContent);
            lastLogTimes.put(key, now);
        }
    }
}
