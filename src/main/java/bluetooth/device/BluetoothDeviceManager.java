/*
 * Keeps a registry of known devices in two lists, BluetoothDeviceInfo entries and OtherDeviceInfo
 * entries, both guarded by one read-write lock. Add and remove methods take the write lock and
 * rely on the entries' equals to skip duplicates or find the entry to drop. Lookups, counts and
 * log summaries take the read lock and scan in insertion order. Connection state comes from each
 * entry's channel status: 1 counts as connecting, 2 as connected, and only 0 lets
 * removeDisconnectedByAddress drop an entry. The lock is reentrant, so a method holding the write
 * lock can call another locking method on the same thread.
 */
package bluetooth.device;

import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothDeviceManager {
    public static final String TAG = "BluetoothDeviceManager";

    /**
     * Order is insertion order, so the address and id lookups return the earliest matching entry.
     */
    public List<BluetoothDeviceInfo> devices = new ArrayList<>();

    public List<OtherDeviceInfo> otherDevices = new ArrayList<>();

    /**
     * One lock covers both lists, so a writer to either list blocks readers of the other.
     */
    public ReadWriteLock lock = new ReentrantReadWriteLock();

    public int addDevice(BluetoothDeviceInfo deviceInfo) {
        lock.writeLock().lock();
        try {
            // contains uses BluetoothDeviceInfo.equals, so a second info with the same ids and
            // addresses is logged and not added, even if it is a different object.
            if (!devices.contains(deviceInfo)) {
                XLog.i(TAG, "addBluetoothDeviceInfo:" + deviceInfo);
                devices.add(deviceInfo);
            } else {
                XLog.e(TAG, "DeviceInfo:" + deviceInfo + " already on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }
        // Returns 0 whether or not the entry was added, so callers cannot tell a duplicate from
        // this value.
        return 0;
    }

    public int addOtherDevice(OtherDeviceInfo deviceInfo) {
        lock.writeLock().lock();
        try {
            // The duplicate check uses OtherDeviceInfo's equals.
            if (!otherDevices.contains(deviceInfo)) {
                XLog.i(TAG, "addOtherDeviceInfo:" + deviceInfo);
                otherDevices.add(deviceInfo);
            } else {
                XLog.e(TAG, "DeviceInfo:" + deviceInfo + " already on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }
        return 0;
    }

    /**
     * A null device yields null without locking. Otherwise the platform address is matched against
     * both stored addresses.
     */
    public BluetoothDeviceInfo findByDevice(BluetoothDevice bluetoothDevice) {
        if (null != bluetoothDevice) {
            return findByAddress(bluetoothDevice.getAddress());
        }
        return null;
    }

    /**
     * Tries the BLE address first and falls back to the EDR address, so an entry matching by BLE
     * wins over a different entry matching by EDR. Each lookup takes and releases the read lock
     * separately.
     */
    public BluetoothDeviceInfo findByExt(BluetoothDeviceExt bluetoothDevice) {
        BluetoothDeviceInfo deviceInfo = null;
        if (null != bluetoothDevice) {
            deviceInfo = findByAddress(bluetoothDevice.getBleAddress());
            if (deviceInfo == null) {
                deviceInfo = findByAddress(bluetoothDevice.getEdrAddress());
            }
        }
        return deviceInfo;
    }

    /**
     * A null address finds nothing, because String.equals(null) is false and null stored addresses
     * are skipped.
     */
    public final BluetoothDeviceInfo findByAddress(String address) {
        lock.readLock().lock();
        try {
            for (BluetoothDeviceInfo deviceInfo : devices) {
                if ((deviceInfo.getBleAddress() != null && deviceInfo.getBleAddress().equals(address))
                        || (deviceInfo.getEdrAddress() != null && deviceInfo.getEdrAddress().equals(address))) {
                    return deviceInfo;
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * Hands out the backing list itself, not a copy, so iterating or changing it through this
     * reference happens outside the lock.
     */
    public List<BluetoothDeviceInfo> getDevices() {
        return devices;
    }

    /**
     * Null entries are skipped and not counted in the logged total. Only channel status 2 counts
     * as connected.
     */
    public int getConnectedCount(){
        lock.readLock().lock();
        int numConnected = 0, numTotal = 0;
        try {
            for (BluetoothDeviceInfo deviceInfo : devices) {
                if (null == deviceInfo) {
                    continue;
                }
                numTotal += 1;
                if (deviceInfo.getChannelStatus() == 2) {
                    numConnected += 1;
                }
            }

            XLog.i(TAG, "getNumOfConnectedDevices, total:" + numTotal + ", connected:" + numConnected);
        } finally {
            lock.readLock().unlock();
        }
        return numConnected;
    }

    /**
     * Like getDevices, this returns the live list without the lock.
     */
    public List<OtherDeviceInfo> getOtherDevices() {
        return otherDevices;
    }

    public void logOtherDevices() {
        XLog.i(TAG, "getOtherChannelDeviceInfoInList:");
        lock.readLock().lock();
        try {
            for (OtherDeviceInfo disconnected : otherDevices) {
                if (null != disconnected) {
                    XLog.i(TAG, disconnected + "");
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public OtherDeviceInfo findOtherDevice(OtherDeviceInfo otherDeviceInfo) {
        if (null != otherDeviceInfo) {
            return findOtherDeviceByIds(otherDeviceInfo.getVendorID(), otherDeviceInfo.getProductID());
        }
        return null;
    }

    /**
     * Matches on vendor id and product id only, returning the first entry with both. Entries are
     * not null-checked here.
     */
    public final OtherDeviceInfo findOtherDeviceByIds(int vendorId, int productId) {
        lock.readLock().lock();
        try {
            for (OtherDeviceInfo deviceInfo : otherDevices) {
                if (deviceInfo.getVendorID() == vendorId && deviceInfo.getProductID() == productId) {
                    return deviceInfo;
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * Check connected by ext
     */
    public boolean isConnected(BluetoothDeviceInfo bluetoothDevice) {
        if (null == bluetoothDevice) {
            XLog.i(TAG, "isConnected devInfo null");
            return false;
        }

        // Resolves the caller's info to the stored entry by address, so the result reflects the
        // registered object's status, not the argument's. A device that is not registered counts
        // as not connected.
        BluetoothDeviceInfo deviceInfo = findByExt(bluetoothDevice.getDeviceExt());

        boolean isConnected = false;
        if (deviceInfo != null) {
            isConnected = deviceInfo.getChannelStatus() == 2;
        } else {
            XLog.i(TAG, "isConnected devInfo not found in list");
        }
        return isConnected;
    }

    public boolean hasConnectingDevice() {
        boolean hasConnecting = false;
        BluetoothDeviceInfo mConnectingDevice = null;
        lock.readLock().lock();
        try {
            for (BluetoothDeviceInfo deviceInfo : devices) {
                // Stops at the first entry in state 1. The entry is logged only after the lock is
                // released.
                if (deviceInfo.getChannelStatus() == 1) {
                    hasConnecting = true;
                    mConnectingDevice = deviceInfo;
                    break;
                }
            }
        } finally {
            lock.readLock().unlock();
        }

        if (hasConnecting) {
            XLog.i(TAG, "-isConnecting- mConnectingDevice: " + mConnectingDevice);
        }

        return hasConnecting;
    }

    /**
     * Check connecting by ext
     */
    public boolean isConnecting(BluetoothDeviceInfo otherDevice) {
        if (null == otherDevice) {
            XLog.i(TAG, "isConnecting devInfo null");
            return false;
        }

        // Same lookup as isConnected, but checks for channel status 1. The variable name
        // notwithstanding, the result means connecting.
        BluetoothDeviceInfo deviceInfo = findByExt(otherDevice.getDeviceExt());

        boolean isConnected = false;
        if (deviceInfo != null) {
            isConnected = deviceInfo.getChannelStatus() == 1;
        } else {
            XLog.i(TAG, "isConnecting devInfo not found in list");
        }
        return isConnected;
    }

    public int removeDevice(BluetoothDeviceInfo deviceInfo) {
        lock.writeLock().lock();
        try {
            // contains and remove both match by equals, so an equal but distinct instance removes
            // the stored one. The return value is 0 whether or not anything was removed.
            if (devices.contains(deviceInfo)) {
                XLog.i(TAG, "removeBluetoothDeviceInfo:" + deviceInfo);
                devices.remove(deviceInfo);
            } else {
                XLog.e(TAG, "DeviceInfo:" + deviceInfo + " not on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }
        return 0;
    }

    /**
     * 在list里查找该地址对应的已断开设备，若存在，则移除
     */
    public int removeDisconnectedByAddress(String mac) {
        int numOfRemoved = 0;
        lock.writeLock().lock();
        try {
            // Iterates a snapshot copy because removeDevice changes the list during the loop. The
            // nested write-lock acquisition in removeDevice succeeds because
            // ReentrantReadWriteLock lets the holding thread re-enter.
            for (BluetoothDeviceInfo bleDeviceInfo : new ArrayList<>(devices)) {
                if (null == bleDeviceInfo) {
                    continue;
                }
                // An entry is dropped only if all three hold: its address matches, CommonUtil
                // accepts its vendor and product ids for both checks below, and its channel status
                // is 0.
                if (bleDeviceInfo.matchesAddress(mac)) {
                    // skip unknown devices and devices not using adv v1/v2
                    if (CommonUtil.isUnknownVidPid(bleDeviceInfo.getVendorId(), bleDeviceInfo.getProductId())
                            || !CommonUtil.isDevUsingAdvV1V2(bleDeviceInfo.getVendorId(), bleDeviceInfo.getProductId())) {
                        continue;
                    }
                    // skip devices that are not disconnected
                    if (bleDeviceInfo.getChannelStatus() != 0) {
                         continue;
                    }
                    //found
                    removeDevice(bleDeviceInfo);
                    numOfRemoved++;
                }
            }
        } finally {
            lock.writeLock().unlock();
        }

        XLog.i(TAG, "removeDisconnectedBluetoothDeviceInfoByAddr " + numOfRemoved + " removed");
        // The removal count goes only to the log; the method returns 0 on every path.
        return 0;
    }

    /**
     * Matches with OtherDeviceInfo's equals, logs instead of failing when nothing matches, and
     * returns 0 either way.
     */
    public int removeOtherDevice(OtherDeviceInfo deviceInfo) {
        lock.writeLock().lock();
        try {
            if (otherDevices.contains(deviceInfo)) {
                XLog.i(TAG, "removeOtherDeviceInfo:" + deviceInfo);
                otherDevices.remove(deviceInfo);
            } else {
                XLog.e(TAG, "removeOtherDeviceInfo DeviceInfo:" + deviceInfo + " not on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }

        return 0;
    }

    /**
     * Logs each non-null entry with its running index, then the totals. Status 1 counts as
     * connecting and status 2 as connected; other statuses add only to the total.
     */
    public void logConnectedDevices() {
        int numTotal = 0, numConnecting = 0, numConnected = 0;
        lock.readLock().lock();
        try {
            for (BluetoothDeviceInfo deviceInfo : devices) {
                if (null == deviceInfo) {
                    continue;
                }
                numTotal += 1;
                if (deviceInfo.getChannelStatus() == 1) {
                    numConnecting += 1;
                }
                if (deviceInfo.getChannelStatus() == 2) {
                    numConnected += 1;
                }
                XLog.i(TAG, "summarizeConnectedList[" + numTotal + "]" + deviceInfo);
            }

            XLog.i(TAG, "summarizeConnectedList, total:" + numTotal + ", connecting:" + numConnecting + ", connected:" + numConnected);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * These counts apply OtherDeviceInfo's own status codes, which differ from the device list's:
     * here 0, 1 and 2 feed the plug_in, connect_OK and plug_out counts.
     */
    public void logOtherConnectedDevices() {
        int numTotal = 0, numPlug_in = 0, numConnect_OK = 0, numPlug_out = 0;
        lock.readLock().lock();
        try {
            for (OtherDeviceInfo otherDeviceInfo : otherDevices) {
                if (null == otherDeviceInfo) {
                    continue;
                }
                numTotal += 1;
                if (otherDeviceInfo.getChannelStatus() == 0) {
                    numPlug_in += 1;
                }
                if (otherDeviceInfo.getChannelStatus() == 1) {
                    numConnect_OK += 1;
                }
                if (otherDeviceInfo.getChannelStatus() == 2) {
                    numPlug_out += 1;
                }

                XLog.i(TAG, "summarizeOtherChannelConnectedList[" + numTotal + "]" + otherDeviceInfo);
            }

            XLog.i(TAG, "summarizeOtherChannelConnectedList, total:" + numTotal + ", plug_in:" + numPlug_in + ", connect_OK:" + numConnect_OK + ", plug_out:" + numPlug_out);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().create();
        lock.readLock().lock();
        try {
            // Serialises this manager's fields to JSON with Gson while holding the read lock, so
            // neither list can change during serialisation.
            return gson.toJson(this);
        } finally {
            lock.readLock().unlock();
        }
    }

}
