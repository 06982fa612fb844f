package com.xiaomi.finddevice.coreserver.business.track;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.xiaomi.finddevice.protocol.FindMyBroadcast;
import com.xiaomi.finddevice.v2.SpStorage;
import com.xiaomi.finddevice.v2.push.PushMessageReceiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.util.AppContext;
import app.proxy.Logger;
import ble.broadcast.BroadcastDeviceStateManager;

/**
 * Bridge to the tracking-accessory detection. Whether location and Bluetooth are on is read from
 * the platform. The accessories travelling with the user are those the cloud named in a tracking
 * notice (PushMessageReceiver keeps its record under the accessory's source of eid) whose
 * broadcasts this phone heard within the tracking-notice window.
 */
public class TrackBridge {
    private static final TrackBridge INSTANCE = new TrackBridge();

    public static TrackBridge getInstance() {
        return INSTANCE;
    }

    public boolean isLocationServicesEnabled() {
        LocationManager locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isLocationEnabled();
    }

    public boolean isBTServicesEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public TrackDeviceResponse loadTrackDevice() {
        // One accessory per source of eid, from its latest broadcast (the window comes newest first).
        Map<String, TrackSourceDevice> devices = new LinkedHashMap<>();
        for (FindMyBroadcast broadcast : BroadcastDeviceStateManager.getInstance().getNearBroadcasts()) {
            String sourceId = broadcast.getSourceEid();
            if (TextUtils.isEmpty(sourceId) || devices.containsKey(sourceId)) {
                continue;
            }
            String record = SpStorage.getString(AppContext.getContext(), PushMessageReceiver.SP_KEY_TRACK_EID_HASH + sourceId);
            if (TextUtils.isEmpty(record)) {
                continue;
            }
            try {
                JSONObject notice = new JSONObject(record);
                TrackSourceDevice device = new TrackSourceDevice();
                device.eid = broadcast.getEid();
                device.sourceId = sourceId;
                device.updateTime = broadcast.getLastUpdateTime() == null ? 0 : broadcast.getLastUpdateTime();
                device.deviceName = notice.optString("deviceName");
                device.deviceType = notice.optString("deviceType");
                device.iconUrl = notice.optString("imageUrl");
                device.model = device.deviceType;
                device.serialNumber = sourceId;
                device.trustTrack = broadcast.getTrackTrust();
                devices.put(sourceId, device);
            } catch (JSONException e) {
                Logger.warn(e);
            }
        }
        return new TrackDeviceResponse(new ArrayList<>(devices.values()));
    }
}
