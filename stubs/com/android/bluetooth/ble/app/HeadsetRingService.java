// Stand-in for the system Bluetooth app's headset service (action miui.bluetooth.mible.BluetoothHeadsetService,
// package com.xiaomi.bluetooth), a host app on the maker's phones: it rings a headset that is bonded with the
// phone and connected, keeps which headsets ring, and tells the callbacks registered for a headset of a change
// of its ring state (refreshStatus("RING_FIND_STATE_CHANGE" + mac, "true"/"false")). No sound is played.
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HeadsetRingService extends MiuiHeadsetService.MiuiHeadsetServiceStub {
    public static final String ACTION = "miui.bluetooth.mible.BluetoothHeadsetService";
    public static final String PACKAGE = "com.xiaomi.bluetooth";

    private final Set<String> ringing = ConcurrentHashMap.newKeySet();
    private final Map<String, List<MiuiHeadsetCallback>> callbacks = new ConcurrentHashMap<>();

    public HeadsetRingService() {
        attachInterface(this, DESCRIPTOR);
    }

    /** Whether the headset at this address rings now. */
    public boolean isRinging(String address) {
        return ringing.contains(address);
    }

    @Override
    public boolean setPlayState(String address, boolean play) throws RemoteException {
        BluetoothDevice headset = null;
        for (BluetoothDevice bonded : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            headset = bonded.getAddress().equals(address) ? bonded : headset;
        }
        if (headset == null || !isConnected(headset)) {
            return false;
        }
        if (play ? ringing.add(address) : ringing.remove(address)) {
            for (MiuiHeadsetCallback callback : callbacks.getOrDefault(address, new ArrayList<>())) {
                callback.refreshStatus("RING_FIND_STATE_CHANGE" + address, String.valueOf(play));
            }
        }
        return true;
    }

    private static boolean isConnected(BluetoothDevice device) {
        try {
            return (Boolean) BluetoothDevice.class.getMethod("isConnected").invoke(device);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Override
    public void registerDeviceCallback(MiuiHeadsetCallback callback, BluetoothDevice device) {
        callbacks.computeIfAbsent(device.getAddress(), a -> new ArrayList<>()).add(callback);
    }

    @Override
    public void unregisterCallback(MiuiHeadsetCallback callback, BluetoothDevice device) {
        callbacks.getOrDefault(device.getAddress(), new ArrayList<>()).remove(callback);
    }

    @Override
    public String sendCommandForResult(int command, String value, BluetoothDevice device) {
        return null;
    }

    @Override
    public String getDeviceName(BluetoothDevice device) {
        return device.getName();
    }
}
