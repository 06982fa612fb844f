package app.bluetooth.dispatch;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;

/**
 * Bonding of the engine's devices with the phone: bond state queries, and starting, cancelling
 * and removing a bond. A null device is never bonded and every action on it fails.
 */
@SuppressLint("MissingPermission")
public class PairManager {
    public static final String TAG = "PairManager";

    public BluetoothEngine2 manager;

    public PairManager(@NonNull BluetoothEngine2 manager) {
        this.manager = manager;
    }

    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean isBonding(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDING;
    }

    /**
     * Starts bonding over the given transport (BluetoothDevice.TRANSPORT_BREDR or TRANSPORT_LE);
     * returns whether the system accepted the request.
     */
    public boolean createBond(BluetoothDevice device, int transport) {
        if (device == null) {
            XLog.w(TAG, "-createBond- device is null");
            return false;
        }
        boolean ret = device.createBond(transport);
        XLog.i(TAG, "-createBond- " + device.getAddress() + ", transport : " + transport + ", ret : " + ret);
        return ret;
    }

    /** Stops a bonding in progress; a device that is not bonding is left alone. */
    public boolean cancelBonding(BluetoothDevice device) {
        if (!isBonding(device)) {
            return false;
        }
        boolean ret = device.cancelBondProcess();
        XLog.i(TAG, "-cancelBonding- " + device.getAddress() + ", ret : " + ret);
        return ret;
    }

    /** Removes the bond of a bonded device; returns whether the system accepted the request. */
    public boolean unPair(BluetoothDevice device) {
        if (!isPaired(device)) {
            return false;
        }
        boolean ret = device.removeBond();
        XLog.i(TAG, "-unPair- " + device.getAddress() + ", ret : " + ret);
        return ret;
    }
}
