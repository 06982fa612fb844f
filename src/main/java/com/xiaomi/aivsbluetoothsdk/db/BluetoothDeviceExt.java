/*
 * Represents one remote Bluetooth device as up to two platform handles, a BLE one and a classic
 * (EDR) one, each with its own address and name. Alongside these it keeps vendor and product ids,
 * connection and upgrade flags, signal values, and a TrackPoint that holds the bond reason, failed
 * reason and an extras map. Each constructor places a device in the BLE slot, the EDR slot or
 * both, based on its reported type, and records a current operation type that getAddress and
 * getName later use to choose a slot. equals compares ids and addresses, and hashCode uses the
 * addresses. writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Suppresses lint's missing-permission check for the platform calls made throughout the class,
 * such as getName and getType. The class requests no permission itself.
 */
@SuppressLint("MissingPermission")
public class BluetoothDeviceExt implements Parcelable {

    public static final int CONNECTION_NORMAL = 0;
    public static final int CONNECTION_BLE_MATCH_EDR = 1;
    private static String TAG = "BluetoothDeviceExt";

    /**
     * Holds one of the platform DEVICE_TYPE_* values. getAddress and getName switch on it to pick
     * the BLE or EDR fields. It stays 0 (UNKNOWN) when no device is placed.
     */
    private int mCurrentOpType;
    private String mBleAddress;
    private String mEdrAddress;
    private String mBleName;
    private String mEdrName;
    private BluetoothDevice mBleDevice;
    private BluetoothDevice mEdrDevice;
    /**
     * Both ids default to 0xFFFF until a scan constructor, a setter or the copy constructor fills
     * them.
     */
    private int mVendorID = 0xFFFF;
    private int mProductID = 0xFFFF;
    private int mMajorID = 0;
    private int mMinorID = 0;
    private byte[] mDeviceVirtualAddress;
    /**
     * Most constructors start this at -1. The value 1 makes getDeviceByChannel prefer the EDR
     * device, and any value other than -1 and 1 makes isUseBleType true.
     */
    private int mChannelType;
    private int mConnectType;
    private int mTransport;
    private int mPairStatus;
    private boolean mIsDirectlyConnectSpp;
    private TrackPoint trackPoint;


    /**
     * Defaults to -1. It is only stored, parceled and returned here.
     */
    private int mBackUpMode = -1;
    private int mPowerMode = 0;

    private boolean mIsMandatoryUpgrade = false;
    private boolean mIsUpdateMode = false;
    private boolean mIsWaitingForUpdate = false;

    /**
     * Defaults to -9999 until a scan constructor or setRssi gives a reading.
     */
    private int mRssi = -9999;
    private int mCount;
    /**
     * This value and kalmanPLast are stored and parceled only; this class does no filtering with
     * them.
     */
    private double lastKalmanRssi = -9999;
    private double kalmanPLast = 1;
    /**
     * The scan constructors fill it with six bytes, which are all zero when no address is given.
     * setPairedAddress stores whatever array it is given.
     */
    private byte[] mPairedAddress;
    private boolean mIsBoundByOtherDevice = false;
    private boolean mIsEdrConnectedByOtherDevice = false;

    private boolean mIsBleStatus133 = false;
    private boolean mIsUseMmaService;
    private boolean mIsConnectWithPair = true;
    private boolean mIsLeAudioDevice = false;
    private boolean mIsAclConnected = false;
    private int mColorType;
    private GetTargetInfoResponse mTargetInfoResponse;
    private boolean mIsFastPair;

    /**
     * Wraps a single device and places it by its platform-reported type. A null device leaves
     * every slot null and mCurrentOpType at 0, so getAddress then returns null.
     */
    public BluetoothDeviceExt(BluetoothDevice device) {
        trackPoint = new TrackPoint();
        mChannelType = -1;
        if (device != null) {
            initBaseDevice(device, device.getType());
        }
    }
    /**
     * Fills the BLE fields for LE, the EDR fields for CLASSIC and both for DUAL, reading the
     * address and name from the device. An unsupported type is only logged, but mCurrentOpType is
     * still set to it. When this runs twice, the later call overwrites mCurrentOpType, and it
     * keeps the earlier slot unless the later type is DUAL.
     */
    private void initBaseDevice(BluetoothDevice device, int type) {
        if (device == null) {
            XLog.e(TAG, "initBaseDevice.device:" + device);
            return;
        }
        XLog.i(TAG, "initBaseDevice.type:" + type);
        if (type == BluetoothDevice.DEVICE_TYPE_LE) {//BLE
            mBleDevice = device;
            mBleAddress = device.getAddress();
            mBleName = device.getName();
        } else if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {//CLASSIC
            mEdrDevice = device;
            mEdrAddress = device.getAddress();
            mEdrName = device.getName();
        } else if (type == BluetoothDevice.DEVICE_TYPE_DUAL) {//DUAL
            mBleDevice = device;
            mEdrDevice = device;
            mBleAddress = device.getAddress();
            mEdrAddress = device.getAddress();
            mEdrName = mBleName = device.getName();
        } else {
            XLog.e(TAG, "initBaseDevice: UnSupport device type:" + type + ", device:" + device);
        }
        mCurrentOpType = type;
    }

    /**
     * @param type         设备类型：ACL,LE,双模
     * @param advDeviceClass 广播标志
     */
    private void initBaseDevice(BluetoothDevice device, int type, int advDeviceClass) {
        // Like the two-argument form, but the advertised value advDeviceClass can override an
        // UNKNOWN or CLASSIC type, compared against 6, 26 and 10 as given. Because && binds
        // tighter than ||, DUAL always gives DUAL, while CLASSIC or UNKNOWN give DUAL only with 26
        // or 10. For example, UNKNOWN with 26 fills both slots. mCurrentOpType is set only inside
        // a matched branch, so an unmatched pair leaves it unchanged.
        if (device == null) return;
        XLog.i(TAG, "initBaseDevice.type:" + type + "advFlag:" + advDeviceClass);
        // The LE test comes first. UNKNOWN with 6 becomes LE, while CLASSIC with 6 does not match
        // here and falls through to the CLASSIC branch.
        if (type == BluetoothDevice.DEVICE_TYPE_LE ||
                (type == BluetoothDevice.DEVICE_TYPE_UNKNOWN && advDeviceClass == 6)) {//LE为6
            mBleDevice = device;
            mBleAddress = device.getAddress();
            mBleName = device.getName();
            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_LE;
        } else if (type == BluetoothDevice.DEVICE_TYPE_DUAL ||
                (type == BluetoothDevice.DEVICE_TYPE_CLASSIC || type == BluetoothDevice.DEVICE_TYPE_UNKNOWN) &&
                        (advDeviceClass == 26 || advDeviceClass == 10)) {//DUAL = 3;
            mBleDevice = device;
            mEdrDevice = device;
            mBleAddress = device.getAddress();
            mEdrAddress = device.getAddress();
            mEdrName = mBleName = device.getName();
            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_DUAL;
        } else if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {//CLASSIC
            mEdrDevice = device;
            mEdrAddress = device.getAddress();
            mEdrName = device.getName();
            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_CLASSIC;
        } else {
            XLog.e(TAG, "initBaseDevice: UnSupport device type:" + type + ", device:" + device + ", adv flag:" + advDeviceClass);
        }
    }


    /**
     * An UNKNOWN type is treated as LE for the first argument and as CLASSIC for the second, so
     * each device lands in its own slot. The EDR device is applied last, so its type becomes
     * mCurrentOpType. For example, an LE device plus a CLASSIC device fills both slots and leaves
     * mCurrentOpType as CLASSIC.
     */
    public BluetoothDeviceExt(BluetoothDevice bleDevice, BluetoothDevice edrDevice) {
        trackPoint = new TrackPoint();
        mChannelType = -1;
        if (bleDevice != null) {
            int type = bleDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_LE : bleDevice.getType();
            initBaseDevice(bleDevice, type);
        }
        if (edrDevice != null) {
            int type = edrDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_CLASSIC : edrDevice.getType();
            initBaseDevice(edrDevice, type);
        }
    }

    /**
     * Rebuilds the slots from the source's device objects, reading names and addresses from those
     * objects again, and then copies the fields assigned below. Fields not assigned here, such as
     * mRssi, the Kalman values, the pair status and the upgrade flags, take their field defaults.
     * mChannelType is copied from the source rather than set to -1.
     */
    public BluetoothDeviceExt(BluetoothDeviceExt bluetoothDeviceExt) {
        trackPoint = new TrackPoint();
        if (bluetoothDeviceExt.getBleDevice() != null) {
            int type = bluetoothDeviceExt.getBleDevice().getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_LE : bluetoothDeviceExt.getBleDevice().getType();
            initBaseDevice(bluetoothDeviceExt.getBleDevice(), type);
        }

        if (bluetoothDeviceExt.getEdrDevice() != null) {
            int type = bluetoothDeviceExt.getEdrDevice().getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_CLASSIC : bluetoothDeviceExt.getEdrDevice().getType();
            initBaseDevice(bluetoothDeviceExt.getEdrDevice(), type);
        }
        XLog.i(TAG, "BluetoothDeviceExt isLeAudioDevice:" + bluetoothDeviceExt.isLeAudioDevice());
        // For LE Audio devices, any slot field that is still null after the rebuild is taken
        // directly from the source. One example is a BLE address set through setBleAddress when no
        // BLE device is attached.
        if (bluetoothDeviceExt.isLeAudioDevice()) {
            if (bluetoothDeviceExt.mBleDevice != null && this.mBleDevice == null) {
                XLog.i(TAG, "ensure mBleDevice not null");
                this.mBleDevice = bluetoothDeviceExt.mBleDevice;
            }

            if (bluetoothDeviceExt.mBleAddress != null && this.mBleAddress == null) {
                XLog.i(TAG, "ensure mBleAddress not null");
                this.mBleAddress = bluetoothDeviceExt.mBleAddress;
            }

            if (bluetoothDeviceExt.mBleName != null && this.mBleName == null) {
                XLog.i(TAG, "ensure mBleName not null");
                this.mBleName = bluetoothDeviceExt.mBleName;
            }

            if (bluetoothDeviceExt.mEdrDevice != null && this.mEdrDevice == null) {
                XLog.i(TAG, "ensure mEdrDevice not null");
                this.mEdrDevice = bluetoothDeviceExt.mEdrDevice;
            }

            if (bluetoothDeviceExt.mEdrAddress != null && this.mEdrAddress == null) {
                XLog.i(TAG, "ensure mEdrAddress not null");
                this.mEdrAddress = bluetoothDeviceExt.mEdrAddress;
            }

            if (bluetoothDeviceExt.mEdrName != null && this.mEdrName == null) {
                XLog.i(TAG, "ensure mEdrName not null");
                this.mEdrName = bluetoothDeviceExt.mEdrName;
            }
        }

        this.mProductID = bluetoothDeviceExt.getProductID();
        this.mVendorID = bluetoothDeviceExt.getVendorID();
        this.mMajorID = bluetoothDeviceExt.getMajorId();
        this.mMinorID = bluetoothDeviceExt.getMinorId();

        // Replaces whatever type initBaseDevice recorded with the source's current type.
        this.mCurrentOpType = bluetoothDeviceExt.getType();
        this.mConnectType = bluetoothDeviceExt.getConnectType();
        // The array reference is assigned, so both objects share the same byte array.
        this.mDeviceVirtualAddress = bluetoothDeviceExt.getDeviceVirtualAddress();
        this.mChannelType = bluetoothDeviceExt.getChannelType();
        this.mIsDirectlyConnectSpp = bluetoothDeviceExt.isDirectlyConnectSpp();
        this.mColorType = bluetoothDeviceExt.getColorType();
        setCount(bluetoothDeviceExt.getCount());
        setFastPair(bluetoothDeviceExt.isFastPair());
        setUseMmaService(bluetoothDeviceExt.isUseMmaService());
        setLeAudioDevice(bluetoothDeviceExt.isLeAudioDevice());
        setMap(bluetoothDeviceExt.getMap());
    }

    /**
     * Built from scan data. A non-null pairedAddress must hold at least six bytes, or arraycopy
     * throws; only the first six are copied. A null pairedAddress leaves six zero bytes.
     */
    public BluetoothDeviceExt(BluetoothDevice device, int vendorID, int productID, byte[] pairedAddress, int rssi) {
        trackPoint = new TrackPoint();
        mChannelType = -1;
        if (device != null) {
            initBaseDevice(device, device.getType());
        }
        this.mRssi = rssi;
        this.mProductID = productID;
        this.mVendorID = vendorID;
        this.mPairedAddress = new byte[6];
        Arrays.fill(mPairedAddress, (byte) 0);
        if (pairedAddress != null) {
            System.arraycopy(pairedAddress, 0, this.mPairedAddress, 0, 6);
        }
    }

    /**
     * Same as the constructor above, but it places the device with the advertised device_type
     * through the three-argument initBaseDevice.
     */
    public BluetoothDeviceExt(BluetoothDevice device, int vendorID, int productID, byte[] pairedAddress, int rssi, int device_type) {
        trackPoint = new TrackPoint();
        mChannelType = -1;
        if (device != null) {
            initBaseDevice(device, device.getType(), device_type);
        }
        this.mRssi = rssi;
        this.mProductID = productID;
        this.mVendorID = vendorID;
        this.mPairedAddress = new byte[6];
        Arrays.fill(mPairedAddress, (byte) 0);
        if (pairedAddress != null) {
            System.arraycopy(pairedAddress, 0, this.mPairedAddress, 0, 6);
        }
    }

    /**
     * Two objects are unequal unless their vendor and product ids match. Outside the fast-pair
     * shortcut, both addresses must be null in the same places and equal where present. Example
     * with fast pair set on either object: EDR "A" on both, BLE "B1" against "B2" gives true,
     * while without fast pair it gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BluetoothDeviceExt) {
            BluetoothDeviceExt bluetoothDeviceExt = (BluetoothDeviceExt) obj;
            if (bluetoothDeviceExt.getVendorID() == this.getVendorID() && bluetoothDeviceExt.getProductID() == this.getProductID()) {
                // Rejects the case where the other object lacks an address that this one has. The
                // checks further down reject the opposite case, where this one lacks it.
                if ((bluetoothDeviceExt.getBleAddress() == null && this.getBleAddress() != null)
                    || (bluetoothDeviceExt.getEdrAddress() == null) && this.getEdrAddress() != null) {
                    return false;
                }

                {
                    // The fast-pair flag of either object is checked. When it is set, a matching
                    // EDR address is enough, even if the BLE address differs. A matching BLE
                    // address is enough only when neither object has an EDR address.
                    if (this.isFastPair() || bluetoothDeviceExt.isFastPair()) {
                        String bleAddress = bluetoothDeviceExt.getBleAddress();
                        String edrAddress = bluetoothDeviceExt.getEdrAddress();
                        boolean bleCond = (bleAddress != null) && bleAddress.equals(this.getBleAddress());
                        boolean edrCond = (edrAddress != null) && edrAddress.equals(this.getEdrAddress());
                        // TextUtils.isEmpty treats null and "" alike, so an empty EDR string
                        // counts as absent here, while the final checks below compare it as a
                        // value.
                        if ((edrCond && !TextUtils.isEmpty(edrAddress))
                                || (bleCond && TextUtils.isEmpty(edrAddress) && TextUtils.isEmpty(this.getEdrAddress()))) {
                            return true;
                        }
                    }
                }

                // Reached when fast pair is off or its test failed. Every address the other object
                // has must equal this one's.
                if (bluetoothDeviceExt.getBleAddress() != null && !bluetoothDeviceExt.getBleAddress().equals(this.getBleAddress())) {
                    return false;
                }
                if (bluetoothDeviceExt.getEdrAddress() != null && !bluetoothDeviceExt.getEdrAddress().equals(this.getEdrAddress())) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the EDR address first, in line with the fast-pair rule that an equal non-empty
        // EDR address decides equality. With no address, it falls back to identity. Changing an
        // address with a setter while the object sits in a hash-based collection leaves it under
        // its old hash.
        if (!TextUtils.isEmpty(mEdrAddress)) {
            return mEdrAddress.hashCode();
        }
        if (!TextUtils.isEmpty(mBleAddress)) {
            return mBleAddress.hashCode();
        }
        return super.hashCode();
    }

    /**
     * DUAL reports the EDR address. Any other type, including 0 when no device was placed, logs an
     * error and returns null.
     */
    public String getAddress() {
        if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_LE) {
            return mBleAddress;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mEdrAddress;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_DUAL) {
            return mEdrAddress;
        } else {
            XLog.e(TAG, "getAddress: UnSupport device type, cur op type:" + mCurrentOpType);
            return null;
        }
    }

    public int getBackUpMode() {
        return mBackUpMode;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }

    public String getBleName() {
        return mBleName;
    }

    /**
     * The bond reason is stored as the TrackPoint event type. This accessor and the other
     * TrackPoint accessors create trackPoint when it is null, so they never dereference null.
     */
    public int getBondReason() {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        return trackPoint.getEventType();
    }

    public int getChannelType() {
        return this.mChannelType;
    }

    public int getColorType() {
        return this.mColorType;
    }

    public int getConnectType() {
        return this.mConnectType;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Channel type 1 prefers the EDR device, and any other value, including -1, prefers the BLE
     * device. Each falls back to the other slot, so the result is null only when both slots are
     * null.
     */
    public BluetoothDevice getDeviceByChannel() {
        if (mChannelType == 1) {
            return mEdrDevice == null ? mBleDevice : mEdrDevice;
        } else {
            return mBleDevice == null ? mEdrDevice : mBleDevice;
        }
    }

    public byte[] getDeviceVirtualAddress() {
        return mDeviceVirtualAddress;
    }

    public String getEdrAddress() {
        return mEdrAddress;
    }

    public BluetoothDevice getEdrDevice() {
        return mEdrDevice;
    }

    public String getEdrName() {
        return mEdrName;
    }

    /**
     * The failed reason is stored as the TrackPoint event count, and toString prints it in hex.
     */
    public int getFailedReason() {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        return trackPoint.getEventCount();
    }

    public boolean getIsUpdateMode() {
        return this.mIsUpdateMode;
    }

    public boolean getIsWaitingForUpdate() {
        return this.mIsWaitingForUpdate;
    }

    public double getKalmanPLast() {
        return kalmanPLast;
    }

    public double getLastKalmanRssi() {
        return lastKalmanRssi;
    }

    public int getMajorId() {
        return mMajorID;
    }

    public boolean getMandatoryUpgrade() {
        return this.mIsMandatoryUpgrade;
    }

    /**
     * Returns the TrackPoint extras map. The copy constructor passes it to the new object through
     * setMap.
     */
    public HashMap<String, Object> getMap() {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        return trackPoint.getExtras();
    }

    public int getMinorId() {
        return mMinorID;
    }

    /**
     * LE gives the BLE name, and every other type, including DUAL and UNKNOWN, gives the EDR name.
     * Unlike getAddress, it returns no null because of the type.
     */
    public String getName() {
        if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_LE) {
            return this.mBleName;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return this.mEdrName;
        } else {
            return this.mEdrName;
        }
    }

    public int getPairStatus() {
        return mPairStatus;
    }

    public byte[] getPairedAddress() {
        return mPairedAddress;
    }

    public int getPowerMode() {
        return this.mPowerMode;
    }

    public int getProductID() {
        return mProductID;
    }

    public int getRssi() {
        return mRssi;
    }

    public GetTargetInfoResponse getTargetInfoResponse() {
        return mTargetInfoResponse;
    }

    public int getTransport() {
        return mTransport;
    }

    public int getType() {
        return mCurrentOpType;
    }

    public int getVendorID() {
        return mVendorID;
    }

    public boolean isAclConnected() {
        return mIsAclConnected;
    }

    public boolean isBleStatus133() {
        return mIsBleStatus133;
    }

    public boolean isBoundByOtherDevice() {
        return mIsBoundByOtherDevice;
    }

    public boolean isConnectWithPair() {
        return mIsConnectWithPair;
    }

    public boolean isDirectlyConnectSpp() {
        return this.mIsDirectlyConnectSpp;
    }

    public boolean isEdrConnectedByOtherDevice() {
        return this.mIsEdrConnectedByOtherDevice;
    }

    public boolean isFastPair() {
        return mIsFastPair;
    }

    public boolean isLeAudioDevice() {
        XLog.e(TAG, "isLeAudioDevice.mIsLeAudioDevice:" + mIsLeAudioDevice);
        return this.mIsLeAudioDevice;
    }

    /**
     * The default -1 and the value 1 give false. Any other value, such as 0 or 2, gives true.
     */
    public boolean isUseBleType() {
        return mChannelType != -1 && mChannelType != 1;
    }

    public boolean isUseMmaService() {
        XLog.e(TAG, "isUseMmaService.mIsUseMmaService:" + mIsUseMmaService);
        return mIsUseMmaService;
    }

    public void setBackUpMode(int mode) {
        this.mBackUpMode = mode;
    }

    /**
     * Returns its argument. It changes only the stored string, not mBleDevice or mCurrentOpType,
     * yet it affects equals and hashCode.
     */
    public String setBleAddress(String mBleAddress) {
        this.mBleAddress = mBleAddress;
        return mBleAddress;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.mBleDevice = bleDevice;
    }

    public void setBleName(String bleName) {
        this.mBleName = bleName;
    }

    public void setBondReason(int bondReason) {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        trackPoint.setEventType(bondReason);
    }

    public void setChannelType(int channelType) {
        this.mChannelType = channelType;
    }

    public void setColorType(int colorType) {
        this.mColorType = colorType;
    }

    public void setConnectType(int connectType) {
        this.mConnectType = connectType;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    /**
     * Stores the array reference without copying it and returns the same array.
     */
    public byte[] setDeviceVirtualAddress(byte[] virtualAddress) {
        this.mDeviceVirtualAddress = virtualAddress;
        return virtualAddress;
    }

    /**
     * Changes only the stored string, which is the first key for hashCode and the address that
     * getAddress returns for CLASSIC and DUAL.
     */
    public void setEdrAddress(String mEdrAddress) {
        this.mEdrAddress = mEdrAddress;
    }

    public void setEdrDevice(BluetoothDevice edrDevice) {
        this.mEdrDevice = edrDevice;
    }

    public void setEdrName(String edrName) {
        this.mEdrName = edrName;
    }

    public void setFailedReason(int failedReason) {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        trackPoint.setEventCount(failedReason);
    }

    public void setFastPair(boolean fastPair) {
        this.mIsFastPair = fastPair;
    }

    public void setIsAclConnected(boolean isAclConnected) {
        this.mIsAclConnected = isAclConnected;
    }

    public void setIsBleStatus133(boolean bleStatus133) {
        this.mIsBleStatus133 = bleStatus133;
    }

    public void setIsBoundByOtherDevice(boolean boundByOtherDevice) {
        this.mIsBoundByOtherDevice = boundByOtherDevice;
    }

    public void setIsConnectWithPair(boolean isConnectWithPair) {
        this.mIsConnectWithPair = isConnectWithPair;
    }

    public void setIsDirectlyConnectSpp(boolean directlyConnectSpp) {
        this.mIsDirectlyConnectSpp = directlyConnectSpp;
    }

    public void setIsEdrConnectedByOtherDevice(boolean edrConnectedByOtherDevice) {
        this.mIsEdrConnectedByOtherDevice = edrConnectedByOtherDevice;
    }

    public void setIsUpdateMode(boolean isUpdateMode) {
        this.mIsUpdateMode = isUpdateMode;
    }

    public void setIsWaitingForUpdate(boolean isWaitingForUpdate) {
        this.mIsWaitingForUpdate = isWaitingForUpdate;
    }

    public void setKalmanPLast(double kalmanPLast) {
        this.kalmanPLast = kalmanPLast;
    }

    public void setLastKalmanRssi(double lastKalmanRssi) {
        this.lastKalmanRssi = lastKalmanRssi;
    }

    public void setLeAudioDevice(boolean leAudioDevice) {
        mIsLeAudioDevice = leAudioDevice;
    }

    public void setMajorId(int majorId) {
        this.mMajorID = majorId;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        this.mIsMandatoryUpgrade = mandatoryUpgrade;
    }

    public void setMap(HashMap<String, Object> map) {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        trackPoint.setExtras(map);
    }

    public void setMinorId(int minorId) {
        this.mMinorID = minorId;
    }

    public void setPairStatus(int mPairStatus) {
        this.mPairStatus = mPairStatus;
    }

    /**
     * Unlike the scan constructors, this setter neither checks the length nor copies the array.
     */
    public void setPairedAddress(byte[] pairedAddress) {
        this.mPairedAddress = pairedAddress;
    }

    public void setPowerMode(int mode) {
        this.mPowerMode = mode;
    }

    public void setProductID(int productID) {
        this.mProductID = productID;
    }

    public void setRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public void setTargetInfoResponse(GetTargetInfoResponse targetInfoResponse) {
        this.mTargetInfoResponse = targetInfoResponse;
    }

    public void setTransport(int transport) {
        this.mTransport = transport;
    }

    /**
     * Changes which slot getAddress and getName read, without moving any field between slots.
     */
    public void setType(int type) {
        this.mCurrentOpType = type;
    }

    public void setUseMmaService(boolean useMmaService) {
        mIsUseMmaService = useMmaService;
    }

    public void setVendorID(int vendorID) {
        this.mVendorID = vendorID;
    }


    /**
     * Names and addresses are read from the device objects rather than from the stored strings.
     * The ids are printed in hex.
     */
    @Override
    public String toString() {
        String desc = "bluetoothDeviceExt{ mCurrentOpType: " + mCurrentOpType;
        if (getBleDevice() != null) {
            desc += ", Device Ble='" + getBleDevice().getName() + "; " + getBleDevice().getAddress();
        }

        if (getEdrDevice() != null) {
            desc += ", Device Edr ='" + getEdrDevice().getName() + "; " + getEdrDevice().getAddress();
        }
        desc += ", vid:0x" + Integer.toHexString(mVendorID)
                + ", pid:0x" + Integer.toHexString(mProductID)
                + ", mMajorID:0x" + Integer.toHexString(mMajorID)
                + ", mMinorID:0x" + Integer.toHexString(mMinorID)
                + ", mChannelType:" + mChannelType
                + ", mConnectType:" + mConnectType
                + ", mIsBoundByOtherDevice:" + mIsBoundByOtherDevice
                + ", mIsDirectlyConnectSpp:" + mIsDirectlyConnectSpp
                + ", mIsEdrConnectedByOtherDevice:" + mIsEdrConnectedByOtherDevice
                + ", color type:" + mColorType
                + ", mIsAclConnected:" + mIsAclConnected
                + ", fast pair:" + mIsFastPair
                + ", mma:" + mIsUseMmaService
                + ", mFailedReason:0x" + (trackPoint == null ? "Invalid" : Integer.toHexString(trackPoint.getEventCount()))
                + "}";
        return desc;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order, and the Parcel constructor reads them back in that same
     * order, so adding or moving a field needs the matching change in both places. The two
     * devices, trackPoint and mTargetInfoResponse are written as nested Parcelables, so each may
     * be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBleDevice, flags);
        dest.writeParcelable(mEdrDevice, flags);
        dest.writeInt(mCurrentOpType);
        dest.writeString(mBleAddress);
        dest.writeString(mEdrAddress);
        dest.writeString(mBleName);
        dest.writeString(mEdrName);
        dest.writeInt(mVendorID);
        dest.writeInt(mProductID);
        dest.writeInt(mMajorID);
        dest.writeInt(mMinorID);
        dest.writeInt(mBackUpMode);
        dest.writeInt(mPowerMode);
        dest.writeByte((byte) (mIsMandatoryUpgrade ? 1 : 0));
        dest.writeByte((byte) (mIsUpdateMode ? 1 : 0));
        dest.writeByte((byte) (mIsWaitingForUpdate ? 1 : 0));
        dest.writeInt(mRssi);
        dest.writeDouble(lastKalmanRssi);
        dest.writeDouble(kalmanPLast);
        dest.writeByteArray(mPairedAddress);
        dest.writeInt(mChannelType);
        dest.writeInt((byte) (mIsBoundByOtherDevice ? 1 : 0));
        dest.writeInt((byte) (mIsDirectlyConnectSpp ? 1 : 0));
        dest.writeInt((byte) (mIsEdrConnectedByOtherDevice ? 1 : 0));
        dest.writeParcelable(trackPoint, flags);
        dest.writeInt((byte) (mIsConnectWithPair ? 1 : 0));
        dest.writeInt((byte) (mIsLeAudioDevice ? 1 : 0)); // Boolean
        dest.writeInt((byte) (mIsAclConnected ? 1 : 0)); // Boolean
        dest.writeInt(mColorType);
        dest.writeParcelable(this.mTargetInfoResponse, flags);
        dest.writeInt((byte) (mIsFastPair ? 1 : 0)); // Boolean
    }

    /**
     * Both callbacks rebuild objects from a parcel through the Parcel constructor.
     */
    public static final Creator<BluetoothDeviceExt> CREATOR = new Creator<BluetoothDeviceExt>() {
        @Override
        public BluetoothDeviceExt createFromParcel(Parcel source) {
            return new BluetoothDeviceExt(source);
        }

        @Override
        public BluetoothDeviceExt[] newArray(int size) {
            return new BluetoothDeviceExt[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them. trackPoint first gets a fresh
     * instance, is then replaced by the parceled one, and is recreated near the end if that read
     * returned null.
     */
    public BluetoothDeviceExt(Parcel in) {
        trackPoint = new TrackPoint();
        mBleDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mEdrDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mCurrentOpType = in.readInt();
        mBleAddress = in.readString();
        mEdrAddress = in.readString();
        mBleName = in.readString();
        mEdrName = in.readString();
        mVendorID = in.readInt();
        mProductID = in.readInt();
        mMajorID = in.readInt();
        mMinorID = in.readInt();
        mBackUpMode = in.readInt();
        mPowerMode = in.readInt();
        mIsMandatoryUpgrade = in.readByte() != 0;
        mIsUpdateMode = in.readByte() != 0;
        mIsWaitingForUpdate = in.readByte() != 0;
        mRssi = in.readInt();
        lastKalmanRssi = in.readDouble();
        kalmanPLast = in.readDouble();
        // createByteArray returns null when a null array was written, so mPairedAddress may be
        // null after unparceling.
        mPairedAddress = in.createByteArray();
        mChannelType = in.readInt();
        mIsBoundByOtherDevice = in.readByte() != 0;
        mIsDirectlyConnectSpp = in.readByte() != 0;
        mIsEdrConnectedByOtherDevice = in.readByte() != 0;
        trackPoint = in.readParcelable(TrackPoint.class.getClassLoader());
        mIsConnectWithPair = in.readByte() != 0;
        mIsLeAudioDevice = in.readByte() != 0;
        mIsAclConnected = in.readByte() != 0;
        mColorType = in.readInt();
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        // Reads the target info response with this class's class loader.
        mTargetInfoResponse = in.readParcelable(getClass().getClassLoader());
        mIsFastPair = in.readByte() != 0;
    }
}
