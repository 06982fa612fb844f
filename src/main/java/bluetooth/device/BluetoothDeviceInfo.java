/*
 * Holds the state of one Bluetooth peer. Most getters and setters delegate to a BluetoothDeviceExt
 * record, while the socket, streams, thread, GATT handle and integer status codes live on this
 * instance. setChannelStatus and setSppStatus reduce incoming codes to a smaller set, and
 * BluetoothDeviceManager later tests the channel values 0, 1 and 2 when it counts, finds or drops
 * devices. equals and hashCode both use vendor id, product id and the BLE and EDR addresses, which
 * is what the manager's contains and remove calls match on. One class-wide counter, shared by
 * every instance, hands out sequence numbers from 0 to 255.
 */
package bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;

import app.bluetooth.command.BleDataParser;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class BluetoothDeviceInfo {
    public static final int DEFAULT_TYPE = 1;
    public static final int DEFAULT_STAGE = 1;

    /**
     * Stays null until the first nextSequence call on any instance creates it. It is static, so
     * every device draws from the same sequence. Reads and writes happen inside the class-level
     * lock in nextSequence.
     */
    public static AtomicInteger sequenceCounter = null;

    /**
     * Target of most delegating accessors. The constructors build a fresh record, but setDeviceExt
     * can later swap in a caller's instance, after which every delegated getter and setter acts on
     * that object.
     */
    public BluetoothDeviceExt deviceExt;

    public int authStage = 0;

    public BluetoothSocket socket;
    public OutputStream outputStream;
    public InputStream inputStream;
    public Thread thread;

    public BluetoothGatt gatt;

    /**
     * Plain status codes stored as given, except channelStatus and sppStatus, whose setters
     * normalise the value first.
     */
    public int bleStatus = 0;
    public int edrStatus = 0;
    public int pairStatus = 0;
    public int sppStatus = 0;
    public int channelStatus = 0;
    public int mmaStatus = 0;
    public int connectStatus = 0;

    public static String TAG = BluetoothDeviceInfo.class.getSimpleName();
    /**
     * Starts true and is set back to true by setChannelStatus whenever it receives 0 or 5.
     */
    public boolean available = true;
    public boolean isOpen;
    public boolean upgrading;
    public boolean edrMode;
    public BleDataParser callback;
    public int retryCount = 0;
    public boolean manualConnect = false;
    public int upgradeStage;
    public int upgradeResult;
    public boolean bondingPending = false;

    @Deprecated
    public BluetoothDeviceInfo(BluetoothDevice device) {
        // Builds the record from a platform device rather than from an existing record.
        deviceExt = new BluetoothDeviceExt(device);
    }

    public BluetoothDeviceInfo(BluetoothDeviceExt deviceExt) {
        // Wraps a newly constructed record built from the argument, not the argument itself, so
        // setters on this instance act on that new object.
        this.deviceExt = new BluetoothDeviceExt(deviceExt);
    }
    

    public boolean isAvailable() {
		return available;
	}

	public void setUpgrading(boolean isUpgrading) {
        upgrading = isUpgrading;
    }

    public byte[] getPairedAddress() {
        return deviceExt.getPairedAddress();
    }

    public void setUpdateMode(boolean isUpdateMode) {
        deviceExt.setIsUpdateMode(isUpdateMode);
    }

    public int getPowerMode() {
        return deviceExt.getPowerMode();
    }

    public void setWaitingForUpdate(boolean isWaitingForUpdate) {
        deviceExt.setIsWaitingForUpdate(isWaitingForUpdate);
    }

    public int getProductId() {
        return deviceExt.getProductID();
    }

    public void setMandatoryUpgrade(boolean isMandatoryUpgrade) {
        deviceExt.setMandatoryUpgrade(isMandatoryUpgrade);
    }

    public Thread getThread() {
        return thread;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getUpgradeStage() {
        return upgradeStage;
    }

    public void setPairedAddress(byte[] pairedAddress) {
        deviceExt.setPairedAddress(pairedAddress);
    }

    public int getUpgradeResult() {
        return upgradeResult;
    }

    public void setPowerMode(int powerMode) {
        deviceExt.setPowerMode(powerMode);
    }

    public BleDataParser getCallback() {
        return callback;
    }

    public void setProductId(int productId) {
        deviceExt.setProductID(productId);
    }

    /**
     * Locking on the class object, not on the AtomicInteger, makes the null check, the lazy
     * creation and the wrap-around one step across all instances. Returned values run 0..255.
     * Example: after 255 is handed out the counter holds 256; the next call reads 256, resets to
     * 0, returns 0 and leaves the counter at 1.
     */
    public int nextSequence() {
        synchronized (BluetoothDeviceInfo.class) {
            if (null == sequenceCounter) {
                sequenceCounter = new AtomicInteger(0);
            }
            int sequence = sequenceCounter.getAndIncrement();
            if (sequence >= 256) {
                sequenceCounter.set(0);
                sequence = sequenceCounter.getAndIncrement();
            }
            return sequence;
        }
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public int getSppStatus() {
        return sppStatus;
    }

    public void setUpgradeStage(int stage) {
        upgradeStage = stage;
    }

    public int getType() {
        return deviceExt.getType();
    }

    public void setUpgradeResult(int result) {
        upgradeResult = result;
    }

    public int getVendorId() {
        return deviceExt.getVendorID();
    }

    public void setCallback(BleDataParser callback) {
        this.callback = callback;
    }

    public boolean isAclConnected() {
        return deviceExt.isAclConnected();
    }

    public void setSppStatus(int sppStatus) {
        // Codes 0 and 5 are both stored as 0, so readers of getSppStatus never see 5. Any other
        // code is stored unchanged.
        if (sppStatus == 0 || sppStatus == 5) {
            sppStatus = 0;
        }
        this.sppStatus = sppStatus;
    }

    public boolean isBondingPending() {
        return bondingPending;
    }

    public void setType(int type) {
        // Only types 1, 2 and 3 reach the record. Any other value is dropped without logging, and
        // the previous type stays.
        if (type == 1 || type == 3 || type == 2) {
            deviceExt.setType(type);
        }
    }

    public boolean isBleStatus133() {
        return deviceExt.isBleStatus133();
    }

    public void setUseMmaService(boolean isUseMmaService) {
        deviceExt.setUseMmaService(isUseMmaService);
    }

    /** Link status last reported by the MMA service. */
    public void setMmaStatus(int mmaStatus) {
        this.mmaStatus = mmaStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    /** Whether the device's target info (GetTargetInfo response) has been received. */
    public boolean isInfoUpdated() {
        // Derived from the record rather than stored here. It becomes true once a target-info
        // response object has been set on the record.
        return deviceExt.getTargetInfoResponse() != null;
    }

    /**
     * A null address never matches. Otherwise the address matches if it equals either the BLE or
     * the EDR address, using String.equals, so letter case must agree.
     */
    public boolean matchesAddress(String address) {
        if (address == null) {
            return false;
        }
        if ((getBleAddress() != null && getBleAddress().equals(address)) ||
                (getEdrAddress() != null && getEdrAddress().equals(address))) {
            return true;
        }
        return false;
    }

    public void setVendorId(int vendorId) {
        deviceExt.setVendorID(vendorId);
    }

    public boolean isConnectWithPair() {
        return deviceExt.isConnectWithPair();
    }

    public boolean isManualConnect() {
        return manualConnect;
    }

    public boolean isDirectlyConnectSpp() {
        return deviceExt.isDirectlyConnectSpp();
    }

    public boolean isEdrConnectedByOtherDevice() {
        return deviceExt.isEdrConnectedByOtherDevice();
    }

    public boolean isEdrMode() {
        return edrMode;
    }

    public boolean isFastPair() {
        return deviceExt.isFastPair();
    }

    public boolean isUseBleType() {
        return deviceExt.isUseBleType();
    }

    public void setEdrStatus(int status) {
        edrStatus = status;
    }

    public void setAuthStage(int authStage) {
        // The extra log line is written only for devices that CommonUtil.isM75A accepts; the stage
        // is stored for every device.
        if (CommonUtil.isM75A(getVendorId(), getProductId())) {
            XLog.i(TAG, "setAuthStage:" + authStage);
        }
        this.authStage = authStage;
    }

    public void setBondingPending(boolean bondingPending) {
        this.bondingPending = bondingPending;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    public void setBackUpMode(int backUpMode) {
        deviceExt.setBackUpMode(backUpMode);
    }

    /**
     * Picks the address by record type: type 2 gives the BLE address, types 1 and 3 give the EDR
     * address, and any other type logs an error and returns null.
     */
    public String getAddress2() {
        if (deviceExt.getType() == 2) {
            return deviceExt.getBleAddress();
        } else if (deviceExt.getType() == 1) {
            return deviceExt.getEdrAddress();
        } else if (deviceExt.getType() == 3) {
            return deviceExt.getEdrAddress();
        } else {
            XLog.e(TAG, "UnSupport device type");
            return null;
        }
    }

    public void setBleAddress(String address) {
        deviceExt.setBleAddress(address);
    }

    public int getAuthStage() {
        return authStage;
    }

    public void setBleDevice(BluetoothDevice device) {
        deviceExt.setBleDevice(device);
    }

    public int getBackUpMode() {
        return deviceExt.getBackUpMode();
    }

    public void setBleStatus(int status) {
        bleStatus = status;
    }

    public String getBleAddress() {
        return deviceExt.getBleAddress();
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Two infos are equal when vendor id and product id match and each address matches, with null
     * counting as equal only to null. For example, both with BLE "A" and EDR null are equal, but
     * if one has EDR null and the other "B", they differ. The result is the same whichever side
     * equals is called on.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BluetoothDeviceInfo) {
            BluetoothDeviceInfo tmpObj = (BluetoothDeviceInfo) obj;
            if (tmpObj.getVendorId() == this.getVendorId() && tmpObj.getProductId() == this.getProductId()) {
                if ((tmpObj.getBleAddress() == null && this.getBleAddress() != null)
                        || (tmpObj.getEdrAddress() == null && this.getEdrAddress() != null)) {
                    return false;
                }
                if ((tmpObj.getBleAddress() != null && !tmpObj.getBleAddress().equals(this.getBleAddress()))) {
                    return false;
                }
                if ((tmpObj.getEdrAddress() != null && !tmpObj.getEdrAddress().equals(this.getEdrAddress()))) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same four values that equals compares, so equal infos hash alike and HashSet or
        // HashMap use stays consistent.
        return Objects.hash(getVendorId(), getProductId(), getBleAddress(), getEdrAddress());
    }

    public BluetoothDevice getBleDevice() {
        return deviceExt.getBleDevice();
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public int getBleStatus() {
        return bleStatus;
    }

    public void setSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setBondReason(int bondReason) {
        deviceExt.setBondReason(bondReason);
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Collapses incoming codes to three stored states: 0 and 5 become 0 and mark the device
     * available again, 1 stays 1, and 2 and 4 both become 2. Any other code is logged and ignored,
     * leaving the previous status in place.
     */
    public void setChannelStatus(int channelStatus) {
        XLog.i(TAG, "setChannelStatus:" + channelStatus);
        if (channelStatus == 0) {
            this.channelStatus = 0;
            setAvailable(true);
        } else if (channelStatus == 1) {
            this.channelStatus = 1;
        } else if (channelStatus == 2 ||
                channelStatus == 4) {
            this.channelStatus = 2;
        } else if (channelStatus == 5) {
            this.channelStatus = 0;
            setAvailable(true);
        }
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    public void setChannelType(int channelType) {
        deviceExt.setChannelType(channelType);
    }

    public int getBondReason() {
        return deviceExt.getBondReason();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    public void setConnectType(int connectType) {
        deviceExt.setConnectType(connectType);
    }

    public int getChannelType() {
        return deviceExt.getChannelType();
    }

    /**
     * Stores the caller's reference as is, unlike the constructor that builds a new record.
     */
    public void setDeviceExt(BluetoothDeviceExt deviceExt) {
        this.deviceExt = deviceExt;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setManualConnect(boolean manualConnect) {
        this.manualConnect = manualConnect;
    }

    public int getConnectType() {
        return deviceExt.getConnectType();
    }

    public void setEdrAddress(String edrAddress) {
        deviceExt.setEdrAddress(edrAddress);
    }

    public BluetoothDeviceExt getDeviceExt() {
        return deviceExt;
    }

    public void setEdrDevice(BluetoothDevice device) {
        deviceExt.setEdrDevice(device);
    }

    public String getEdrAddress() {
        return deviceExt.getEdrAddress();
    }

    public void setEdrMode(boolean edrMode) {
        this.edrMode = edrMode;
    }

    public BluetoothDevice getEdrDevice() {
        return deviceExt.getEdrDevice();
    }

    public void setFailedReason(int reason) {
        deviceExt.setFailedReason(reason);
    }

    public int getFailedReason() {
        return deviceExt.getFailedReason();
    }

    public void setFastPair(boolean fastPair) {
        deviceExt.setFastPair(fastPair);
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public String toString() {
        // The device name and address appear only for the BLE and EDR devices that are set. Vendor
        // id, product id and failed reason are printed in hex, for example product id 26 prints as
        // 0x1a.
        String str = "BluetoothDeviceInfo{"
                + " mCurrentOpType: " + deviceExt.getType();
        if (null != getBleDevice()) {
            str += " Device Ble='" + getBleDevice().getName() + "; "
                    + getBleDevice().getAddress();
        }

        if (null != getEdrDevice()) {
            str += " Device Edr ='" + getEdrDevice().getName() + "; "
                    + getEdrDevice().getAddress();
        }
        str += " vid:0x" +
                Integer.toHexString(getVendorId()) + " pid:0x" +
                Integer.toHexString(getProductId()) +
                " ChannelType:" + getChannelType() +
                " channelStatus:" + channelStatus +
                " bleStatus:" + bleStatus +
                " sppStatus:" + sppStatus +
                " FailedReason:0x" + Integer.toHexString(deviceExt.getFailedReason()) +
                "}";
        return str;
    }

    public int getPairStatus() {
        return pairStatus;
    }

    public void setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setAclConnected(boolean isAclConnected) {
        deviceExt.setIsAclConnected(isAclConnected);
    }

    public boolean isUpdateMode() {
        return deviceExt.getIsUpdateMode();
    }

    public void setBleStatus133(boolean isBleStatus133) {
        deviceExt.setIsBleStatus133(isBleStatus133);
    }

    public boolean isWaitingForUpdate() {
        return deviceExt.getIsWaitingForUpdate();
    }

    public void setConnectWithPair(boolean isConnectWithPair) {
        deviceExt.setIsConnectWithPair(isConnectWithPair);
    }

    public boolean isMandatoryUpgrade() {
        return deviceExt.getMandatoryUpgrade();
    }

    public void setDirectlyConnectSpp(boolean isDirectlyConnectSpp) {
        deviceExt.setIsDirectlyConnectSpp(isDirectlyConnectSpp);
    }

    /**
     * Only type 2 returns the BLE name. Every other type, including unknown ones, falls back to
     * the EDR name, unlike getAddress2, which returns null for unknown types.
     */
    public String getName2() {
        if (deviceExt.getType() == 2) {
            return deviceExt.getBleName();
        } else if (deviceExt.getType() == 1) {
            return deviceExt.getEdrName();
        } else {
            return deviceExt.getEdrName();
        }
    }

    public void setEdrConnectedByOtherDevice(boolean isEdrConnectedByOtherDevice) {
        deviceExt.setIsEdrConnectedByOtherDevice(isEdrConnectedByOtherDevice);
    }
}
