/*
 * Holds the identity and connection state of one device entry: vendor and product IDs, name,
 * channel type and status, auth stage, target and flags. It also holds the local-socket channel
 * objects, the receive thread and the send handler used to move data. Only part of this crosses
 * the Parcelable boundary, and writeToParcel and the Parcel constructor must use the same field
 * order. Equality and hashing depend on vendor and product IDs alone. One static counter, shared
 * by every instance, hands out sequence numbers from 0 to 255.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import android.bluetooth.BluetoothProfile;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import app.bluetooth.command.DataSendHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class OtherDeviceInfo implements Parcelable {
    private static String TAG = XLog.UDSDK_TAG + OtherDeviceInfo.class.getSimpleName();
    public static final int MAX_RECONNECT_COUNT_EDR = 1;
    public static final int MAX_RECONNECT_COUNT_BLE = 1;

    private int mVendorID = 0x1234;
    private int mProductID = 0x5678;
    private int authStage = 0;
    /**
     * Starts disconnected; setChannelStatus only ever stores one of three BluetoothProfile states
     * here.
     */
    private int mChannelStatus = BluetoothProfile.STATE_DISCONNECTED;
    private int mChannelType;
    private int mtarget = 255;
    private String mDeviceName;
    private boolean isNeedGetTargetInfo = true;
    /**
     * Neither this flag nor mIsAuthWithCommand is written to a Parcel, so an unparceled copy
     * always has both false.
     */
    private boolean isDeviceInfoUpdated = false;
    private boolean mIsAuthWithCommand = false;

    /**
     * The sockets, streams, thread and handler are never written to a Parcel, so a copy made that
     * way has all of them null.
     */
    private LocalServerSocket mOtherChannelServerSocket;
    private LocalSocket mOtherChannelSocket;
    private InputStream mOtherChannelInputStream;
    private OutputStream mOtherChannelOutputStream;
    /**
     * Static, so every instance draws from one counter; it is created lazily inside getSequenceNo
     * under the class lock.
     */
    private static AtomicInteger mSequenceNo;
    private Thread mReceiveOtherChannelDataThread = null;
    private DataSendHandler mSendDataHandler;

    public OtherDeviceInfo(int vendorID, int productID, String name) {
        mProductID = productID;
        mVendorID = vendorID;
        mDeviceName = name;
    }

    /**
     * Copies only the IDs and name; status, target, auth stage and flags start at their declared
     * defaults (disconnected, 255, 0, need-target-info true), and channel objects are not shared.
     */
    public OtherDeviceInfo(OtherDeviceInfo otherDeviceInfo) {
        mVendorID = otherDeviceInfo.getVendorID();
        mProductID = otherDeviceInfo.getProductID();
        mDeviceName = otherDeviceInfo.getDeviceName();
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or reordering a field on one side
     * only shifts every later value.
     */
    public OtherDeviceInfo(Parcel in) {
        mVendorID = in.readInt();
        mProductID = in.readInt();
        authStage = in.readInt();
        mChannelStatus = in.readInt();
        mChannelType = in.readInt();
        mDeviceName = in.readString();
        mtarget = in.readInt();
        // The boolean travels as a byte, and any nonzero value reads back as true.
        isNeedGetTargetInfo = in.readByte() != 0;
    }

    public static final Parcelable.Creator<OtherDeviceInfo> CREATOR = new Parcelable.Creator<OtherDeviceInfo>() {
        @Override
        public OtherDeviceInfo createFromParcel(Parcel in) {
            return new OtherDeviceInfo(in);
        }

        @Override
        public OtherDeviceInfo[] newArray(int size) {
            return new OtherDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVendorID);
        dest.writeInt(mProductID);
        dest.writeInt(authStage);
        dest.writeInt(mChannelStatus);
        dest.writeInt(mChannelType);
        // writeString accepts null, and readString then returns null, so a missing name survives
        // the round trip.
        dest.writeString(mDeviceName);
        dest.writeInt(mtarget);
        dest.writeByte((byte) (isNeedGetTargetInfo ? 1 : 0));
    }

    public int getType() {
        return mChannelType;
    }

    public void setType(int type) {
        mChannelType = type;
    }

    public int getVendorID() {
        return mVendorID;
    }

    public void setVendorID(int mVendorID) {
        this.mVendorID = mVendorID;
    }

    public int getProductID()  {
        return mProductID;
    }

    public void setProductID(int mProductID) {
        this.mProductID = mProductID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public int getChannelStatus() {
        return mChannelStatus;
    }

    /**
     * Normalises input: 0 and 5 both store disconnected, 2 and 4 both store connected, and 1
     * stores connecting. Any other value, such as 3 (disconnecting), is logged but leaves the
     * status unchanged.
     */
    public void setChannelStatus(int status) {
        XLog.i(TAG,"setChannelStatus:" + status);
        switch (status) {
            case BluetoothProfile.STATE_DISCONNECTED:
            case 5:
                mChannelStatus = BluetoothProfile.STATE_DISCONNECTED;
                // Each move to disconnected sets the need-target-info flag back to true, so
                // callers that check it will treat target info as unknown again.
                this.setNeedGetTargetInfo(true);
                break;
            case BluetoothProfile.STATE_CONNECTED:
            case 4:
                mChannelStatus = BluetoothProfile.STATE_CONNECTED;
                break;
            case BluetoothProfile.STATE_CONNECTING:
                mChannelStatus = BluetoothProfile.STATE_CONNECTING;
                break;
        }
    }

    public int getTarget() {
        return mtarget;
    }

    public void setTarget(int target) {
        XLog.i(TAG,"setTarget:" + target);
        this.mtarget = target;
    }

    public boolean getNeedGetTargetInfo() {
        return isNeedGetTargetInfo;
    }

    public void setNeedGetTargetInfo(boolean isNeedGetTargetInfo) {
        this.isNeedGetTargetInfo = isNeedGetTargetInfo;
    }

    /**
     * These accessors only store and return references; nothing in this class opens, closes or
     * reads the sockets and streams.
     */
    public LocalServerSocket getOtherChannelServerSocket() {
        return mOtherChannelServerSocket;
    }

    public void setOtherChannelServerSocket(LocalServerSocket otherChannelServerSocket) {
        mOtherChannelServerSocket = otherChannelServerSocket;
    }

    public LocalSocket getOtherChannelSocket() {
        return mOtherChannelSocket;
    }

    public void setOtherChannelSocket(LocalSocket otherChannelSocket) {
        mOtherChannelSocket = otherChannelSocket;
    }

    public InputStream getOtherChannelInputStream() {
        return mOtherChannelInputStream;
    }

    public void setOtherChannelInputStream(InputStream otherChannelInputStream) {
        mOtherChannelInputStream = otherChannelInputStream;
    }

    public OutputStream getOtherChannelOutputStream() {
        return mOtherChannelOutputStream;
    }

    public void setOtherChannelOutputStream(OutputStream otherChannelOutputStream) {
        mOtherChannelOutputStream = otherChannelOutputStream;
    }

    public Thread getReceiveOtherChannelDataThread() {
        return mReceiveOtherChannelDataThread;
    }

    public void setReceiveOtherChannelDataThread(Thread receiveOtherChannelDataThread) {
        mReceiveOtherChannelDataThread = receiveOtherChannelDataThread;
    }

    public DataSendHandler getSendDataHandler() {
        return mSendDataHandler;
    }

    public void setSendDataHandler(DataSendHandler sendDataHandler) {
        mSendDataHandler = sendDataHandler;
    }

    public boolean isDeviceInfoUpdated() {
        return isDeviceInfoUpdated;
    }

    public void setDeviceInfoUpdated(boolean deviceInfoUpdated) {
        isDeviceInfoUpdated = deviceInfoUpdated;
    }

    /**
     * Returns 0..255 and then wraps: with the counter at 255 the call returns 255; the next call
     * gets 256, resets to 0 and returns 0. The lazy creation and the reset run under a class-wide
     * lock, so concurrent callers see one consistent sequence.
     */
    public int getSequenceNo() {
        synchronized (OtherDeviceInfo.class) {
            // Checking for null inside the lock means two first callers cannot each create their
            // own counter.
            if (null == mSequenceNo) {
                mSequenceNo = new AtomicInteger(0);
            }
            int no = mSequenceNo.getAndIncrement();
            if (no >= 0x100) {
                mSequenceNo.set(0);
                // After the reset this returns 0 and leaves the counter at 1, so the following
                // call returns 1.
                no = mSequenceNo.getAndIncrement();
            }
            return no;
        }
    }

    public boolean isAuthWithCommand() {
        return mIsAuthWithCommand;
    }

    public void setAuthWithCommand(boolean isAuthWithCommand) {
        mIsAuthWithCommand = isAuthWithCommand;
    }

    /**
     * Equality uses only vendor and product IDs, so two entries with the same IDs but different
     * names or channels count as equal. hashCode uses the same IDs, so hash-based collections
     * treat such equal objects as the same key.
     */
    @Override
    public int hashCode() {
        // Example: vid 0x1234 (4660) and pid 0x5678 (22136) give 31 * 4660 + 22136 = 166596.
        return 31 * getVendorID() + getProductID();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) falls through and returns false.
        if (obj instanceof OtherDeviceInfo) {
            OtherDeviceInfo temp = (OtherDeviceInfo) obj;
            if (temp.getVendorID() == getVendorID() && temp.getProductID() == getProductID()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // IDs print in hex without zero padding, so a vendor ID of 0x0A shows as 0xa.
        return " vid:0x" + Integer.toHexString(getVendorID()) +
                ", pid:0x" + Integer.toHexString(getProductID()) +
                ", Name:" + mDeviceName +
                ", channelStatus:" + mChannelStatus +
                ", target:" + mtarget + '}';
    }

    public int getAuthStage() {
        return authStage;
    }

    /**
     * Stored as given with no range check, and it is carried across a Parcel along with the IDs.
     */
    public void setAuthStage(int authStage) {
        this.authStage = authStage;
    }
}
