/*
 * Wraps one BluetoothEngine2, built from the Context and BluetoothConfig given to the constructor.
 * It forwards scanning, connection, command, raw-data and MMA function-status calls to that
 * engine, which is the only state this wrapper holds. Calls come in two families: those keyed by a
 * BluetoothDeviceExt, and the _v2 calls keyed by an OtherDeviceInfo, which have their own listener
 * and callback types and mostly log under TAG_2. Several methods check for null here and return -1
 * or null, or hand a BaseError to the callback, without reaching the engine. Commands are built
 * with createCmdByType or createCmdByType_v2 and then passed to the matching send method.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xiaomi.aivsbluetoothsdk.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.IOtherChannelEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.OtherChannelCommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.ParseScanData;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.VoiceManager;
import com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback;

import androidx.annotation.NonNull;

import app.bluetooth.dispatch.BluetoothEngine2;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEngine {
    /**
     * TAG is used by the device-family methods; TAG_2 adds the XLog.UDSDK_TAG prefix and is used
     * by most _v2 methods.
     */
    private static String TAG = "BluetoothEngine";
    private static final String TAG_2 = XLog.UDSDK_TAG + "BluetoothEngine";

    /**
     * The single delegate; it is assigned only in the constructor, and no method here replaces it.
     */
    private BluetoothEngine2 mBluetoothEngineImpl;

    public BluetoothEngine(@NonNull Context context, @NonNull BluetoothConfig config) {
        mBluetoothEngineImpl = new BluetoothEngine2(context, config);
    }

    /**
     * Returns the engine's registration result. Device-family listeners and other-channel
     * listeners (the _v2 methods) are registered and removed through separate engine calls.
     */
    public boolean addEventListener(IBluetoothEventListener listener) {
        return mBluetoothEngineImpl.addBluetoothEventListener(listener);
    }

    public boolean addEventListener_v2(IOtherChannelEventListener listener) {
        return mBluetoothEngineImpl.addOtherChannelListener(listener);
    }

    public boolean removeEventListener(IBluetoothEventListener listener) {
        return mBluetoothEngineImpl.removeBluetoothEventListener(listener);
    }

    public boolean removeEventListener_v2(IOtherChannelEventListener listener) {
        return mBluetoothEngineImpl.removeOtherChannelListener(listener);
    }

    public int getCurrentScanStatus() {
        return mBluetoothEngineImpl.getScanState();
    }

    public List<BluetoothDeviceExt> getConnectedDevice() {
        return mBluetoothEngineImpl.getConnectedDevices();
    }

    /**
     * How many audio devices can be concurrently connected.
     */
    public int getMaxConnectedAudioDevices() {
        // The value is the engine's getConnectState result, returned unchanged.
        return mBluetoothEngineImpl.getConnectState();
    }

    public List<BluetoothDevice> getCurrentSystemConnectedDevices() {
        // Reached through the engine's connect manager rather than through a method on the engine
        // itself.
        return mBluetoothEngineImpl.getConnectManager().getSystemConnectedDevices();
    }

    public List<BluetoothDevice> getSystemPairedDevices() {
        return mBluetoothEngineImpl.getBondedDevices();
    }

    public BluetoothDeviceExt getActiveDeviceA2dp() {
        return mBluetoothEngineImpl.getConnectedDeviceExt();
    }

    public BluetoothDeviceExt getActiveDeviceHfp() {
        return mBluetoothEngineImpl.getEdrConnectedDeviceExt();
    }

    /**
     * get the current audio connect status.
     */
    public boolean isAudioOn() {
        // The result is the engine's isEdrActive value.
        return mBluetoothEngineImpl.isEdrActive();
    }

    public boolean isA2dpPlaying(BluetoothDeviceExt deviceExt) {
        return mBluetoothEngineImpl.isEdrConnected(deviceExt);
    }

    public boolean enableSystemBluetooth(boolean isOn) {
        // Passes the on/off flag to the engine's isSystemConnected and returns its boolean.
        return mBluetoothEngineImpl.isSystemConnected(isOn);
    }

    public List<BluetoothDevice> getConnectedDevicesA2dp() {
        return mBluetoothEngineImpl.getEdrConnectedDevices();
    }

    public List<BluetoothDevice> getConnectedDevicesHfp() {
        return mBluetoothEngineImpl.getBleConnectedDevices();
    }

    /**
     * Returns the engine's isEdrOnline result for the device; the device argument is not checked
     * here.
     */
    public boolean setActiveDeviceA2dp(BluetoothDeviceExt deviceExt) {
        return mBluetoothEngineImpl.isEdrOnline(deviceExt);
    }

    public boolean setActiveDeviceHfp(BluetoothDeviceExt deviceExt) {
        // Returns the engine's isEdrPending result for the device, also without a null check here.
        return mBluetoothEngineImpl.isEdrPending(deviceExt);
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothEngineImpl.isConnectionReady();
    }

    /**
     * The ScanConfig is not checked here; the engine's startScan result is returned as is.
     */
    public int startScan(ScanConfig scanConfig) {
        return mBluetoothEngineImpl.startScan(scanConfig);
    }

    public void stopScan() {
        mBluetoothEngineImpl.stopScan();
    }

    public ArrayList<BluetoothDeviceExt> getFoundedScanDevices() {
        XLog.i(TAG, "---getFoundedScanDevices--- ");

        // The list comes straight from the engine's getFoundScanDevices.
        return mBluetoothEngineImpl.getFoundScanDevices();
    }

    public void registerMmaService(BluetoothDevice device, final int connectTimeout,
            final int rcspTimeout, final int testModeId) {
        mBluetoothEngineImpl.registerMmaService(device, connectTimeout, rcspTimeout, testModeId);
    }

    public VoiceManager getVoiceManager() {
        return mBluetoothEngineImpl.getVoiceManager();
    }

    public int connectEdrDevice(BluetoothDeviceExt device) {
        // Returns -1 for a missing wrapper or for a wrapper without an EDR device, before the name
        // log could dereference it; otherwise returns the engine's prepareDevice result.
        if (device == null || device.getEdrDevice() == null) {
            XLog.e(TAG, "connectEdrDevice Edrdevice is null");
            return -1;
        }
        XLog.w(TAG, "-connectEdrDevice- edrDevice : " + device.getName());

        return mBluetoothEngineImpl.prepareDevice(device);

    }

    public void sndOriginalData(BluetoothDeviceExt device, byte[] data) {
        // Both the device and the payload must be non-null. If either is null, the call only logs
        // and returns. Otherwise the bytes go to the engine's checkDeviceFound together with the
        // device.
        if (device == null || data == null) {
            XLog.e(TAG, "sndOriginalData deviceExt :" + device + "or data null");
            return;
        }
        XLog.i(TAG, "sndOriginalData to:" + device.getEdrName() + "(" + device.getEdrAddress() + ")");
        mBluetoothEngineImpl.checkDeviceFound(device, data);
    }

    /**
     * connect to the device, refused while another device is connecting
     */
    public int connect(BluetoothDeviceExt deviceExt) {
        XLog.w(TAG, "---connect--- device : " + deviceExt);
        // The busy check runs before the null check, so while another connection is in progress
        // even a null argument gets -1. Both failures return -1, so the return value alone cannot
        // tell them apart.
        if (isConnecting()) {
            XLog.w(TAG, "Other device is connecting now.");
            return -1;
        }
        if (deviceExt == null) {
            XLog.w(TAG, "device is null, please check param.");
            return -1;
        }

        return mBluetoothEngineImpl.connectDevice(deviceExt);
    }

    /**
     * disconnect the device
     */
    public void disconnect(BluetoothDeviceExt deviceExt) {
        if (deviceExt == null) {
            XLog.e(TAG, "----disconnect--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-disconnect-- device : " + deviceExt.getName());
        // Sets failure reason 1027 on the wrapper before the engine disconnects it, so the reason
        // is already on the object the engine receives.
        deviceExt.setFailedReason(1027);
        mBluetoothEngineImpl.disconnectDevice(deviceExt);
    }

    /**
     * release other channel for the target of other channel.
     */
    public void disconnectChannel(BluetoothDeviceExt deviceExt) {
        if (deviceExt == null) {
            XLog.e(TAG, "----disconnectChannel--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-disconnectChannel-- device : " + deviceExt.getName());
        // Sets the same 1027 reason as disconnect, but calls the engine's releaseDevice instead of
        // disconnectDevice.
        deviceExt.setFailedReason(1027);
        mBluetoothEngineImpl.releaseDevice(deviceExt);
    }

    /**
     * call this interface to  unpair related bluetooth device.
     */
    public void unPair(BluetoothDeviceExt deviceExt) {
        if (deviceExt == null) {
            XLog.e(TAG, "----unPair--- device not allow null object");
            return;
        }
        XLog.i(TAG, "-unPair-- device : " + deviceExt.getName());
        mBluetoothEngineImpl.unpairDevice(deviceExt);
    }

    public void sendCmdResponse(BluetoothDeviceExt deviceExt, CommandBase commandBase) {
        XLog.i(TAG, "sendCmdResponse");
        // The log comes first. A null device or command then drops the response, and there is no
        // callback to report the failure.
        if (deviceExt == null || commandBase == null) {
            XLog.e(TAG, "sendCmdResponse Wrong param cmd :" + commandBase + "or device:" + deviceExt);
            return;
        }
        mBluetoothEngineImpl.sendCmdResponse(deviceExt, commandBase);
    }

    public void sendCmdAsync(BluetoothDeviceExt deviceExt, CommandBase commandBase, int timeout,
            CommandCallback callback) {
        // Bad arguments are reported through the callback, not a return value: a BaseError built
        // with 3 and 60929, carrying the command's op code if the command is present. For example,
        // a null device with a command of op code 5 gives onErrCode(null, error) with op code 5.
        // With no callback, the failure is only logged.
        if (deviceExt == null || commandBase == null) {
            XLog.e(TAG, "sendCmdAsync Wrong param cmd :" + commandBase + "or  device null");
            if (callback != null) {
                BaseError error = new BaseError(3, 60929, "Wrong param cmd.");
                if (commandBase != null) {
                    error.setOpCode(commandBase.getOpCode());
                }
                callback.onErrCode(deviceExt, error);
            }
            return;
        }
        // The description string is used only in the log line below; it is not sent.
        String cmd = "{type=" + commandBase.getType() + ", opCode=" + commandBase.getOpCode()
                + ", name='" + commandBase.getName() + "}";
        XLog.i(TAG, "sendCmdAsync to:" + deviceExt.getEdrName() + "(" + deviceExt.getEdrAddress()
                + "), " + cmd + ", timeoutMs:" + timeout);
        // The timeout passes through unchanged; the log labels it in milliseconds.
        mBluetoothEngineImpl.sendCommand(deviceExt, commandBase, timeout, callback);
    }

    /**
     * only send command
     */
    public void sendDataCmd(BluetoothDeviceExt deviceExt, CommandBase commandBase) {
        XLog.i(TAG, "sendDataToDevice");
        // There is no null check and no callback; the arguments go straight to the engine's
        // sendCommandWithoutCallback.
        mBluetoothEngineImpl.sendCommandWithoutCallback(deviceExt, commandBase);
    }

    public void sendDataToDevice(BluetoothDeviceExt deviceExt, byte[] data, int timeout,
            CommandCallback callback) {
        XLog.i(TAG, "sendDataToDevice");
        // Bytes, timeout and callback reach the engine unvalidated. Unlike sendCmdAsync, null
        // arguments get no BaseError here.
        mBluetoothEngineImpl.sendDataToDevice(deviceExt, data, timeout, callback);
    }

    @Deprecated
    public void sendDataToDevice(CommandBase commandBase, byte[] data) {
    }

    public void sendBlobMessageInformationGet(BluetoothDeviceExt deviceExt, int type,
            CommandCallback callback) {
    }

    public void sendBlobMessageInformationStatus(BluetoothDeviceExt deviceExt, int transactionId,
            int packCount, int mtu, int filelenght1, int filelength2, int filelength3,
            int filelenght4, int fileExtFlag, CommandCallback callback) {
    }

    public void sendBlobMessageTransferRequest(BluetoothDeviceExt deviceExt, int type,
            int dst_addr_type, int dst_addr, int size, CommandCallback callback) {
    }

    public void sendBlobMessageTransferStart(BluetoothDeviceExt deviceExt, int transferId,
            int size1, int size2, int size3, CommandCallback callback) {
    }

    public void sendBlobMessageTransferStatus(BluetoothDeviceExt deviceExt, int transferId,
            int status, int offset1, int offset2, int offset3, int offset4, int size1, int size2) {
    }

    public void sendBlobMessageTransferStatus(BluetoothDeviceExt deviceExt, int transferId,
            int status, int received, int tolal) {
    }

    public void sendBlobMessageTransferStatus(BluetoothDeviceExt deviceExt, int transferId,
            int chunkIndex, int chunkStatus) {
    }

    public void sendBlobMessageTransferEnd(BluetoothDeviceExt deviceExt, int transferId,
            int status, CommandCallback callback) {
    }

    public void sendBlobMessageTransferGet(BluetoothDeviceExt deviceExt, int transferId,
            CommandCallback callback) {
    }

    public void sendBlobMessageTransferCancel(BluetoothDeviceExt deviceExt, int transferId,
            int resaon, int chunkIndex, CommandCallback callback) {
    }

    public void sendBlobMessageBlockStart(BluetoothDeviceExt deviceExt, int transferId,
            int IsCompleted, int chunkRequestIndex, CommandCallback callback) {
    }

    public void sendBlobMessageBlockGet(BluetoothDeviceExt deviceExt, int transferId,
            CommandCallback callback) {
    }

    public void sendBlobMessageTransferStart(BluetoothDeviceExt deviceExt, int transferId,
            int projectID, int version, int fileID, int fileSize,
            CommandCallback callback) {
    }

    public void sendBlobMessageBlockStatus(BluetoothDeviceExt deviceExt, int transferId,
            int chunkStatus, int chunkIndex1, int chunkIndex2, int colCount,
            CommandCallback callback) {
    }

    public void sendBlobMessageBlockStatus(BluetoothDeviceExt deviceExt, int transferId,
            int reason, int chunkIndex, int colCount, CommandCallback callback) {
    }

    public boolean isConnecting() {
        // connect uses this to refuse a second connection attempt while one is in progress.
        return mBluetoothEngineImpl.isConnecting();
    }

    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int typeRequest,
            BaseParam baseParam) {
        // A missing device gives null without reaching the engine, so callers must check the
        // result before sending it.
        if (deviceExt == null) {
            XLog.e(TAG, "Input Wrong Param deviceExt null");
            return null;
        }
        return mBluetoothEngineImpl.createCommand(deviceExt, typeRequest, baseParam);
    }

    /**
     * Passes the hasNext flag to the engine's createCommandWithFlag; null handling is the same as
     * in the three-argument form.
     */
    public CommandBase createCmdByType(BluetoothDeviceExt deviceExt, int typeRequest, boolean hasNext,
            BaseParam baseParam) {
        if (deviceExt == null) {
            XLog.e(TAG, "createCmdByType Input Wrong Param");
            return null;
        }
        return mBluetoothEngineImpl.createCommandWithFlag(deviceExt, typeRequest, hasNext, baseParam);
    }

    public String getFunctionStatus(BluetoothDevice edrDevice, String key) {
        // Device and key go to the engine unchanged, and its string is returned as is.
        return mBluetoothEngineImpl.getFunctionStatus(edrDevice, key);
    }

    public void setFunctionStatus(BluetoothDevice edrDevice, String key, String paramJsonStr,
            IMMAServiceFunctionStatusCallback.Stub callback) {
        // Nothing is returned here; any outcome has to come back through the Stub callback.
        mBluetoothEngineImpl.setFunctionStatus(edrDevice, key, paramJsonStr, callback);
    }

    public void sendCmdResponse_v2(OtherDeviceInfo otherDevice, CommandBase commandBase) {
        XLog.i(TAG_2, "sendCmdResponse_v2");
        // Mirrors sendCmdResponse for the other channel. The entry log uses TAG_2, while this
        // error log uses TAG.
        if (otherDevice == null || commandBase == null) {
            XLog.e(TAG, "sendCmdResponse_v2 Wrong param cmd :" + commandBase + "or device:"
                    + otherDevice);
            return;
        }
        mBluetoothEngineImpl.sendOtherChannelNoCallback(otherDevice, commandBase);
    }

    public void sendCmdAsync_v2(OtherDeviceInfo otherDevice, CommandBase commandBase, int timeout,
            OtherChannelCommandCallback callback) {
        // Same error path as sendCmdAsync, but the BaseError goes to an
        // OtherChannelCommandCallback together with the OtherDeviceInfo.
        if (otherDevice == null || commandBase == null) {
            XLog.e(TAG_2, "sendCmdAsync_v2 Wrong param cmd :" + commandBase + "or  device null");
            if (callback != null) {
                BaseError error = new BaseError(3, 60929, "Wrong param cmd.");
                if (commandBase != null) {
                    error.setOpCode(commandBase.getOpCode());
                }
                callback.onErrCode(otherDevice, error);
            }
            return;
        }
        // The log description leaves out the command type, and the log line adds the target taken
        // from OtherDeviceInfo.
        String cmd = "{opCode=" + commandBase.getOpCode()
                + ", name='" + commandBase.getName() + "}";
        XLog.i(TAG_2, "sendCmdAsync_v2 to:" + otherDevice.getDeviceName()
                + ", " + cmd
                + ", target:" + otherDevice.getTarget() + ", timeoutMs:" + timeout);
        mBluetoothEngineImpl.sendOtherChannelCommand(otherDevice, commandBase, timeout, callback);
    }

    public int syncUSBDongleConnectionStatus(OtherDeviceInfo otherDevice, int status) {
        // Logs before the null check, writing the literal "null" instead of the name so that
        // building the log line cannot dereference a null device.
        XLog.i(TAG, "---syncUSBDongleConnectionStatus--- device: "
                + (otherDevice == null ? "null" : otherDevice.getDeviceName())
                + ", status:" + status);

        // A null device returns -1; otherwise the result is the engine's addOtherDevice value for
        // the given status.
        if (otherDevice == null) {
            XLog.w(TAG, "device is null, please check param.");
            return -1;
        }
        return mBluetoothEngineImpl.addOtherDevice(otherDevice, status);
    }

    /**
     * Overload that also takes a socket id and routes to addOtherDeviceWithState; null handling
     * matches the two-argument form.
     */
    public int syncUSBDongleConnectionStatus(OtherDeviceInfo otherDevice, int status, int socketId) {
        XLog.i(TAG, "---syncUSBDongleConnectionStatus--- device: "
                + (otherDevice == null ? "null" : otherDevice.getDeviceName())
                + ", status:" + status
                + ", socketID:" + socketId);

        if (otherDevice == null) {
            XLog.w(TAG, "device is null, please check param.");
            return -1;
        }
        return mBluetoothEngineImpl.addOtherDeviceWithState(otherDevice, status, socketId);
    }

    /**
     * Returns null for a missing device, as createCmdByType does; otherwise the engine's
     * createOtherCommand builds the command.
     */
    public CommandBase createCmdByType_v2(OtherDeviceInfo otherDevice, int typeRequest,
            BaseParam baseParam) {
        if (otherDevice == null) {
            XLog.e(TAG_2, "Input Wrong Param deviceExt null");
            return null;
        }
        return mBluetoothEngineImpl.createOtherCommand(otherDevice, typeRequest, baseParam);
    }

    public BleScanMessage parseMIUIFastAdvData(byte data[]) {
        // A fresh BleScanMessage is filled by ParseScanData.parseBleScanMsg. It is returned only
        // when the parser reports success, so a partly filled message never reaches the caller; on
        // failure the result is null.
        BleScanMessage bleScanMessage = new BleScanMessage();
        if (ParseScanData.parseBleScanMsg(data, bleScanMessage)) {
            return bleScanMessage;
        }
        return null;
    }

    public void sendDataToDevice_v2(OtherDeviceInfo otherDevice, byte[] data, int timeout,
            OtherChannelCommandCallback callback) {
        XLog.i(TAG_2, "sendDataToDevice");
        // No arguments are checked here; the bytes, timeout and callback go to the engine's
        // sendOtherRawData. The log text reuses the name sendDataToDevice.
        mBluetoothEngineImpl.sendOtherRawData(otherDevice, data, timeout, callback);
    }
}
