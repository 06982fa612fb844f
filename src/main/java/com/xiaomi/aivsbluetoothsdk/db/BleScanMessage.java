/*
 * Mutable value holder for the fields of one BLE scan result, going by the field comments an
 * earphone set: pairing and TWS flags, ear and box state, battery values, addresses, IDs and name,
 * each read and written through a plain getter and setter. Only two methods hold logic:
 * setDeviceEdrAddress, which logs a warning when the address is not 6 bytes, and toString, which
 * renders byte arrays as hex and several IDs in hexadecimal. No field depends on another, so
 * setters may be called in any order and any number of times.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class BleScanMessage {
    /**
     * Log tag used only by the length warning in setDeviceEdrAddress.
     */
    private static final String TAG= "BleScanMessage";

    public static final int MI_FAST_CONNECT_ADV_VERSION = 3;

    /** 配对状态 */
    private int pairedFlag;
    /** 手机虚拟蓝牙地址 */
    private byte[] phoneVirtualAddress;
    /** 耳机EDR蓝牙地址 */
    private byte[] deviceEdrAddress;
    /** 厂商ID */
    private int vendorID = 0x2717;
    /** 厂商产品号 */
    private int productID = 0x34bc;
    /** 协议版本号，初始默认为0 */
    private int versionNum = 0;
    /** 左右耳标志 */
    private int twsLeftOrRightEar;
    /** 主从标志 */
    private int twsMaster2Slave = 0;
    /** 耳机盒的状态 */
    private int twsBoxStatus = 1;
    /** 耳机颜色 */
    private int color;
    /** 是否已经edr连接 */
    private boolean isEdrConnected;
    /** 左右耳 Connectible */
    private int twsConnectible;
    /** 左右耳 Discoverable */
    private int twsDiscoverable;
    /** 左右耳edr是否配对 */
    private int twsEdrPaired;
    /** 左右耳主从是否已连接（快连广播） */
    private int twsMaster2SlaveConnected;
    /** 左耳耳机电量信息 */
    private int leftBatteryInfo;
    /** 右耳耳机电量信息 */
    private int rightBatteryInfo;
    /** 耳机出盒状态异常标志 */
    private int twsOutOfBox;
    /** 耳机上小爱同学配对标志 */
    private int xiaoaiPaired;
    /** 耳机盒电量信息 */
    private int boxBatteryInfo;
    /**
     * Plain counter reached through getCount and setCount; this class never changes it on its own
     * and prints it as count in toString.
     */
    private int mCount;

    // 其他字段
    private int type;
    /** 耳机名称 */
    private String deviceName;
    /**
     * majorId and minorId are stored as given and printed in hexadecimal by toString, while
     * txPower is stored but never printed.
     */
    private int majorId;
    private int minorId;
    private int txPower;
    /**
     * toString prints flags in hex without a 0x prefix, so a value of 0x1f shows as flags=1f.
     */
    private int flags;

    /**
     * These three arrays keep the caller's reference with no copy or length check, and toString
     * prints none of them.
     */
    private byte[] deviceVirtualAddress;
    private byte[] accountKey;
    private byte[] serviceUuid;

    /**
     * A fresh instance reports vendorID 0x2717, productID 0x34bc, twsBoxStatus 1, and versionNum
     * and twsMaster2Slave 0; every other int is 0, isEdrConnected is false and the arrays and name
     * are null until set.
     */
    public BleScanMessage() {

    }

    public int getPairedFlag() {
        return pairedFlag;
    }

    /**
     * Array getters hand back the stored array itself, so a caller that writes into it changes
     * this message too.
     */
    public byte[] getPhoneVirtualAddress() {
        return phoneVirtualAddress;
    }

    public byte[] getDeviceEdrAddress() {
        return deviceEdrAddress;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public int getTwsLeftOrRightEar() {
        return twsLeftOrRightEar;
    }

    public int getTwsMaster2Slave() {
        return twsMaster2Slave;
    }

    public int getTwsBoxStatus() {
        return twsBoxStatus;
    }

    public int getColor() {
        return color;
    }

    public boolean isEdrConnected() {
        return isEdrConnected;
    }

    public int getTwsConnectible() {
        return twsConnectible;
    }

    public int getTwsDiscoverable() {
        return twsDiscoverable;
    }

    public int getTwsEdrPaired() {
        return twsEdrPaired;
    }

    public int getTwsMaster2SlaveConnected() {
        return twsMaster2SlaveConnected;
    }

    public int getLeftBatteryInfo() {
        return leftBatteryInfo;
    }

    public int getRightBatteryInfo() {
        return rightBatteryInfo;
    }

    public int getTwsOutOfBox() {
        return twsOutOfBox;
    }

    public int getXiaoaiPaired() {
        return xiaoaiPaired;
    }

    public int getBoxBatteryInfo() {
        return boxBatteryInfo;
    }

    public int getType() {
        return type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getMinorId() {
        return minorId;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Setters assign without range checks, so for example setLeftBatteryInfo(150) stores 150
     * exactly as given.
     */
    public void setPairedFlag(final int pairedFlag) {
        this.pairedFlag = pairedFlag;
    }

    public void setPhoneVirtualAddress(final byte[] phoneVirtualAddress) {
        this.phoneVirtualAddress = phoneVirtualAddress;
    }

    /**
     * The array is stored before the check, so a null or wrong-length address is still kept and
     * later returned by getDeviceEdrAddress; the check only adds a warning, for example for a
     * 5-byte array.
     */
    public void setDeviceEdrAddress(final byte[] deviceEdrAddress) {
        this.deviceEdrAddress = deviceEdrAddress;
        if (null == this.deviceEdrAddress || this.deviceEdrAddress.length != 6) {
            XLog.w(TAG, "setDeviceEdrAddress failed");
        }
    }

    public void setVendorID(final int vendorID) {
        this.vendorID = vendorID;
    }

    public void setProductID(final int productID) {
        this.productID = productID;
    }

    public void setVersionNum(final int versionNum) {
        this.versionNum = versionNum;
    }

    public void setTwsLeftOrRightEar(final int twsLeftOrRightEar) {
        this.twsLeftOrRightEar = twsLeftOrRightEar;
    }

    public void setTwsMaster2Slave(final int twsMaster2Slave) {
        this.twsMaster2Slave = twsMaster2Slave;
    }

    public void setTwsBoxStatus(final int twsBoxStatus) {
        this.twsBoxStatus = twsBoxStatus;
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public void setEdrConnected(final boolean isEdrConnected) {
        this.isEdrConnected = isEdrConnected;
    }

    public void setTwsConnectible(final int twsConnectible) {
        this.twsConnectible = twsConnectible;
    }

    public void setTwsDiscoverable(final int twsDiscoverable) {
        this.twsDiscoverable = twsDiscoverable;
    }

    public void setTwsEdrPaired(final int twsEdrPaired) {
        this.twsEdrPaired = twsEdrPaired;
    }

    public void setTwsMaster2SlaveConnected(final int twsMaster2SlaveConnected) {
        this.twsMaster2SlaveConnected = twsMaster2SlaveConnected;
    }

    public void setLeftBatteryInfo(final int leftBatteryInfo) {
        this.leftBatteryInfo = leftBatteryInfo;
    }

    public void setRightBatteryInfo(final int rightBatteryInfo) {
        this.rightBatteryInfo = rightBatteryInfo;
    }

    public void setTwsOutOfBox(final int twsOutOfBox) {
        this.twsOutOfBox = twsOutOfBox;
    }

    public void setXiaoaiPaired(final int xiaoaiPaired) {
        this.xiaoaiPaired = xiaoaiPaired;
    }

    public void setBoxBatteryInfo(final int boxBatteryInfo) {
        this.boxBatteryInfo = boxBatteryInfo;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMajorId(final int majorId) {
        this.majorId = majorId;
    }

    public void setMinorId(final int minorId) {
        this.minorId = minorId;
    }

    public void setTxPower(final int txPower) {
        this.txPower = txPower;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public byte[] getDeviceVirtualAddress() {
        return deviceVirtualAddress;
    }

    /**
     * Same contract as the other array setters: the reference is stored as is, with none of the
     * length checking done by setDeviceEdrAddress.
     */
    public void seteDeviceVirtualAddress(byte[] deviceVirtualAddress) {
        this.deviceVirtualAddress = deviceVirtualAddress;
    }

    public byte[] getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(byte[] accountKey) {
        this.accountKey = accountKey;
    }

    public byte[] getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(byte[] serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(final int count) {
        mCount = count;
    }

    /**
     * Only a subset of fields is printed; battery values, ear and box-out flags, type, txPower and
     * the three later arrays are left out.
     */
    @Override
    public String toString() {
        // Each byte array is hex-encoded over its full length or printed as null, and vendorID,
        // productID, majorId and minorId get a 0x prefix, so the default vendorID prints as
        // vendorID=0x2717.
        return "BleScanMessage{" +
                "pairedFlag=" + pairedFlag +
                ", phoneVirtualAddress=" + (null==phoneVirtualAddress ? "null" : CHexConver.byte2HexStr(phoneVirtualAddress, phoneVirtualAddress.length)) +
                ", deviceEdrAddress=" + (null==deviceEdrAddress ? "null" : CHexConver.byte2HexStr(deviceEdrAddress, deviceEdrAddress.length)) +
                ", vendorID=0x" + Integer.toHexString(vendorID) +
                ", productID=0x" + Integer.toHexString(productID) +
                ", majorId=0x" + Integer.toHexString(majorId) +
                ", minorId=0x" + Integer.toHexString(minorId) +
                ", deviceName=" + (null==deviceName ? "null" : deviceName) + '\'' +
                ", versionNum=" + versionNum +
                ", twsMaster2Slave=" + twsMaster2Slave +
                ", twsBoxStatus=" + twsBoxStatus +
                ", color=" + color +
                ", isEdrConnected=" + isEdrConnected +
                ", count=" + mCount +
                ", connectible=" + twsConnectible +
                ", discoverable=" + twsDiscoverable +
                ", flags=" + Integer.toHexString(flags) +
                '}';
    }
}
