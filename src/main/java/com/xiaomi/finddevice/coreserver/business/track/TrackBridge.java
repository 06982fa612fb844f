package com.xiaomi.finddevice.coreserver.business.track;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import app.bluetooth.util.AppContext;

/**
 * Bridge to the system's tracking-accessory detection. Whether location and Bluetooth are on is
 * read from the platform. The detection itself belongs to the system service, which this build
 * does not carry, so loadTrackDevice reports no accessory (null); TrackBusiness then hands its
 * listener an empty list.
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
        return null;
    }
}
