/*
 * Manages SPP (RFCOMM) links to classic Bluetooth devices on behalf of a BluetoothEngine2. Engine
 * events drive one connect at a time through these steps: bond if needed, open a socket on a
 * background ConnectionThread, authenticate, query the device, then reconcile its BLE and EDR
 * addresses and classic profile state. Two fields are shared across threads and callbacks.
 * connectingDevice marks the connect in flight, and connectionThread keeps a second connect thread
 * from starting. Once the socket is open, a ReceiveThread per device passes inbound bytes to
 * onSppDataReceived, which routes them to authentication or to a per-device parser.
 * writeDataToSppDevice sends outbound bytes.
 */
package app.bluetooth.dispatch;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import app.bluetooth.command.BleDataPacket;
import app.bluetooth.command.BleDataParser;

import bluetooth.device.BluetoothDeviceInfo;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.DevicePrivateDataResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Each instance adds its own event listener in the constructor, and that listener stays registered
 * with the engine until finalize removes it.
 */
public class SppConnectionManager {
    public static final String TAG = "BluetoothSpp";

    /**
     * Engine that supplies the device, connect, pair, scan, auth and command-sender helpers; every
     * action in this class goes through it.
     */
    public BluetoothEngine2 manager;
    /**
     * Device whose SPP connect is in flight. It is set by connectSppDevice and the
     * ConnectionThread constructor. While it is non-null, connectSppDevice refuses other devices.
     * It is cleared when the adapter turns off, when a status other than 1 arrives for the same
     * address in onConnection or onSppStatus, and in onMmaStatusChanged.
     */
    public BluetoothDeviceInfo connectingDevice;
    /**
     * At most one connect thread is tracked. startConnectSpp refuses to start another while this
     * is non-null, and ConnectionThread.run sets it back to null when it finishes.
     */
    public SppConnectionManager.ConnectionThread connectionThread;

    /**
     * Java runs field initializers before the constructor body, so eventListener is already built
     * when it is registered here.
     */
    public SppConnectionManager(@NonNull BluetoothEngine2 manager) {
        this.manager = manager;
        manager.addBluetoothEventListener(this.eventListener);
    }

    public IBluetoothEventListener eventListener = new IBluetoothEventListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onAdapterStatus(boolean enable, boolean bleEnable) {
            // Turning the adapter off drops the pending connect so a later connectSppDevice is not
            // refused as busy; connectionThread is left unchanged.
            if (!enable) {
                connectingDevice = null;
            }
        }

        @Override
        public void onDiscoveryStatus(boolean isDiscovery, boolean isBle) {

        }

        @Override
        public void onDiscovery(BluetoothDeviceExt deviceExt) {

        }

        @SuppressLint("MissingPermission")
        @Override
        public void onBondStatus(BluetoothDeviceExt device, int bondState) {
            XLog.w(TAG, "-onBondStatus- device : " + device + ", status : " + bondState + ", mConnectingSppDevice : " + connectingDevice);

            // Only devices with an EDR device and type 1 or 3 are handled; connectSppDevice sets
            // type 1 unless the device is already type 3, so devices it starts pass this filter.
            if (device != null && device.getEdrDevice() != null &&
                    (device.getType() == 1 ||
                            device.getType() == 3)) {
                // The event carries a BluetoothDeviceExt, but SPP state lives on the
                // BluetoothDeviceInfo found through the device manager by EDR device.
                BluetoothDeviceInfo findDevice = manager.getDeviceManager().findByDevice(device.getEdrDevice());
                if (findDevice == null) {
                    XLog.e(TAG, "onBondStatus find device not found.");
                    return;
                }
                // Bond events are ignored when SPP status is already 2 or 4, or when the device is
                // not the one connectSppDevice is connecting. Only a bond that connectSppDevice
                // started can move on to the socket step.
                if (findDevice.getSppStatus() == 2 ||
                        findDevice.getSppStatus() == 4 ||
                        !findDevice.equals(connectingDevice)) {
                    manager.getDeviceManager().logConnectedDevices();
                    return;
                }

                // This is the second half of connectSppDevice's createBond branch: once bonded,
                // the socket connect starts.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    // bonded, then to connect spp.
                    startConnectSpp(findDevice);
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    // A failed bond counts only when no connect thread is running. The bond reason
                    // is ORed with 0x200, so a reason of 0x3 becomes 0x203, and SPP status 5 is
                    // reported.
                    if (connectionThread == null) {
                        device.setFailedReason(device.getBondReason() | 0x200);
                        XLog.i(TAG, "onBondStatus: to distribute Spp Status");
                        manager.getConnectManager().notifySppStatus(findDevice.getDeviceExt(), 5);
                    }
                }
            }
        }

        @Override
        public void onConnection(BluetoothDeviceExt device, int status) {
            // 判断是否走ble-tunnel
            if (device.isUseBleType()) {
                XLog.d(TAG, "Device tunnel use ble, no need process spp event");
                return;
            }
            if (device.getEdrDevice() == null) {
                XLog.d(TAG, "Device not have edr device.no Need process spp event");
                return;
            }
            BluetoothDeviceInfo findDevice;
            findDevice = manager.getDeviceManager().findByDevice(device.getEdrDevice());
            if (findDevice == null) {
                XLog.e(TAG, "Fatel Error.get deviceInfo by ext failed");
                return;
            }
            XLog.i(TAG, "Device " + device.getName() + " Status: " + status);
            // Any status other than 1 for the address being connected ends that pending connect
            // and stops its authentication.
            if (status != 1 && connectingDevice != null) {
                if (manager.getConnectManager().isSameAddress(device.getEdrDevice(), connectingDevice.getEdrDevice())) {
                    connectingDevice = null;
                    manager.getBluetoothAuth().stopAuthSppDevice(findDevice);
                }
            }
            // On status 5 or 0, a socket in state 1, 2 or 4 is torn down. The device's parser is
            // released and detached, so the next data creates a fresh one. The connect thread
            // reference is dropped.
            if (status == 5 || status == 0) {
                if (findDevice.getSppStatus() == 2 ||
                        findDevice.getSppStatus() == 4 ||
                        findDevice.getSppStatus() == 1) {
                    disconnectSppDevice(findDevice);
                }

                BleDataParser dataParser = findDevice.getCallback();
                if (dataParser != null) {
                    dataParser.release();
                    findDevice.setCallback(null);
                }

                clearConnectionThread();
            }
        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] voiceData) {

        }

        @Override
        public void onDeviceData(BluetoothDeviceExt device, byte[] data) {

        }

        @Override
        public void onError(BluetoothDeviceExt device, BaseError error) {

        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt device, int status) {

        }

        @SuppressLint("MissingPermission")
        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {

        }

        @Override
        public void onSppStatus(BluetoothDeviceExt device, int status) {
            // The lookup is by EDR device. A device with no match is logged and ignored, and its
            // status is not stored.
            BluetoothDeviceInfo findDevice = manager.getDeviceManager().findByDevice(device.getEdrDevice());
            if (findDevice == null) {
                XLog.e(TAG, "onSppStatus  Error.get deviceInfo by ext failed");
                return;
            }
            // The status is stored before branching, so status 1 is recorded even though it
            // returns straight after.
            findDevice.setSppStatus(status);
            if (1 == status) {
                XLog.i(TAG, "-onSppStatus- CONNECTION_CONNECTING ");
                return;
            } else if (connectingDevice != null) {
                if (manager.getConnectManager().isSameAddress(device.getEdrDevice(), connectingDevice.getEdrDevice())) {
                    connectingDevice = null;
                }
            }
            // Status 2 comes from ConnectionThread once the socket is open. Authentication
            // restarts unless the auth stage is already 3, and only then does handleSppConnected
            // run directly. connectSppDevice resets the stage to 0, so a connect it starts goes
            // through authentication first.
            if (status == 2) {
                manager.getBluetoothAuth().stopAuthSppDevice(findDevice);
                if (findDevice.getAuthStage() != 3) {
                    XLog.i(TAG, "-startAuthSppDevice- process begin");
                    manager.getBluetoothAuth().startAuthSppDevice(findDevice);
                } else {
                    handleSppConnected(findDevice);
                }
            } else if (status == 5 ||
                    status == 0) {
                // The stored status is rewritten to 0, so a failure with status 5 leaves the
                // device looking plainly disconnected, while handleConnection still receives the
                // original 5 or 0.
                findDevice.setSppStatus(0);

                manager.getConnectManager().handleConnection(findDevice.getDeviceExt(), status);
            }else {
                XLog.e(TAG, "onSppStatus : " + device + " received wrong status: " + status);
            }
        }

        @Override
        public void onPowerMode(BluetoothDeviceExt deviceExt, int powerMode) {

        }

        @Override
        public void onBleStatus(BluetoothDeviceExt device, int status) {

        }

        @Override
        public void onServiceConnectionStatus(int profile, int status) {
            XLog.i(TAG, "BluetoothSpp onServiceConnectionStatus profile:" + profile + ", status:" + status);
        }
    };

    /**
     * Handles the reply to command 10, which handleSppConnected sends when the target reports
     * mandatory upgrade flag 1. Reply status 0 moves the connection to state 4. A bad reply fails
     * with code 12292, and a send error fails with 12290.
     */
    public CommandCallback commandCallback = new CommandCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onCommandResponse(BluetoothDeviceExt mDevice, CommandBase command) {
            if (command.getStatus() == 0) {
                XLog.i(TAG, "-notifyCommunicationWayForSppMandatoryUpdateOnSppCallBack-  ");
                manager.getConnectManager().handleConnection(mDevice, 4);
            } else {
                XLog.w(TAG, "-notifyDeviceCommunicationWay- status : " + command.getStatus());
                // notifyConnectFailed disconnects the device fully, so a rejected reply ends the
                // whole connection, not just SPP.
                notifyConnectFailed(mDevice, new BaseError(3, 12292, "response is error."));
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt device, BaseError error) {
            XLog.w(TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
            notifyConnectFailed(device, new BaseError(3, 12290, "send cmd failed."));
        }
    };

    /**
     * Removes the listener from the engine once this object is collected.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        manager.removeBluetoothEventListener(eventListener);
    }

    /**
     * Queries the power mode and the addresses of the device.
     *
     * @param deviceInfo BluetoothDeviceInfo
     */
    public final void checkNeedConnectClassicBluetooth(BluetoothDeviceInfo deviceInfo) {

        // Sends command 9 with a 2000 ms timeout. The reply gives the device's BLE address, EDR
        // address and power mode, which decide whether to reconcile addresses, connect classic
        // profiles or finish.
        manager.getCommandSender().sendCmdAsync(deviceInfo, manager.getCommandSender().createCommand(deviceInfo, 9, null), 2000, new CommandCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
                int status;
                CommonResponse response;
                String bleAddr;
                String ediAddr;
                int powerMode;
                // For S18-compatible vendor and product IDs the reply is read as
                // DevicePrivateDataCmd, otherwise as GetDeviceRunInfoCmd. Both paths fill the same
                // three locals and status, so the checks below are shared.
                if (ThirdPartyVendor.checkS18Compatibility(deviceExt.getVendorID(), deviceExt.getProductID())) {
                    DevicePrivateDataCmd privateDataCmd = (DevicePrivateDataCmd) command;
                    status = privateDataCmd.getStatus();

                    response = privateDataCmd.getResponse();
                    if (response == null) {
                        XLog.e(TAG, "checkNeedConnectClassicBluetooth ->>>>  response is null, status : " + status);
                        notifyConnectFailed(deviceExt, new BaseError(3, 12292, "checkNeedConnectClassicBluetooth response is error."));
                        return;
                    }

                    bleAddr = ((DevicePrivateDataResponse) response).getBleAddr();
                    ediAddr = ((DevicePrivateDataResponse) response).getEdrAddr();
                    powerMode = ((DevicePrivateDataResponse) response).getPowerMode();
                } else {
                    GetDeviceRunInfoCmd deviceRunInfoCmd = (GetDeviceRunInfoCmd) command;
                    status = deviceRunInfoCmd.getStatus();

                    GetDeviceRunInfoResponse runInfoResponse = deviceRunInfoCmd.getResponse();
                    if (runInfoResponse == null) {
                        XLog.e(TAG, "checkNeedConnectClassicBluetooth ->>>>  response is null, status : " + status);
                        notifyConnectFailed(deviceExt, new BaseError(3, 12292, "checkNeedConnectClassicBluetooth response is error."));
                        return;
                    }

                    bleAddr = runInfoResponse.getBleAddr();
                    ediAddr = runInfoResponse.getEdrAddr();
                    powerMode = runInfoResponse.getPowerMode();
                    // response is filled in this branch too, so the later combined null check and
                    // log work on both paths.
                    response = deviceRunInfoCmd.getResponse();
                }

                 // Sets the manual-connect flag; handleSppConnected clears it on the next SPP
                 // connect.
                 if (deviceInfo.isManualConnect() == false) {
                    deviceInfo.setManualConnect(true);
                }

                XLog.i(TAG, "-checkNeedConnectClassicBluetooth-  status : " + status + ", response : " + response);
                String mEdrAddr = deviceExt.getEdrAddress();
                // The EDR address reported by the device must match the known one. LE Audio
                // devices are exempt and go on despite a mismatch. A null ediAddr is left to the
                // emptiness check below.
                if (ediAddr != null && !ediAddr.equals(mEdrAddr)) {
                    if (deviceExt.isLeAudioDevice()) {  // le audio edr addr not equal to EdrAddress,do nothing!
                        XLog.e(TAG, "checkNeedConnectClassicBluetooth. ");
                    } else {
                        XLog.e(TAG, "checkNeedConnectClassicBluetooth EDR addr different. error  " + response + ", mEdrAddrr:" + mEdrAddr);
                        notifyConnectFailed(deviceExt, new BaseError(3, 12292, "checkNeedConnectClassicBluetooth response is error."));
                        return;
                    }
                }
                // A nonzero status or an empty address in the reply fails the whole connection. A
                // null ediAddr that passed the mismatch check above is caught here.
                if (response == null || status != 0
                        || TextUtils.isEmpty(ediAddr)
                        || TextUtils.isEmpty(bleAddr)) {
                    XLog.e(TAG, "checkNeedConnectClassicBluetooth ->>>>  response error  " + response);
                    notifyConnectFailed(deviceExt, new BaseError(3, 12292, "checkNeedConnectClassicBluetooth response is error."));
                    return;
                }
                // For dual devices (type 3) the two addresses are expected to match, but a
                // mismatch is only logged and the flow continues.
                if (deviceExt.getType() == 3) {
                    if (!ediAddr.equals(bleAddr)) {
                        XLog.e(TAG, "dual device ble edr addresses not equal. device:" + deviceExt);
                    }
                }
                XLog.e(TAG, "checkNeedConnectClassicBluetooth deviceExt.isFastPair():" + deviceExt.isFastPair());
                // BLE address reconciliation is skipped for LE Audio and fast-pair devices. If no
                // BLE address is known, the reported one is adopted. If a different one is known,
                // any bond on the old BLE device is removed (except on O71), and the new address
                // and device are adopted.
                if (!deviceExt.isLeAudioDevice()) {
                    if (TextUtils.isEmpty(deviceExt.getBleAddress()) && !deviceExt.isFastPair()) {
                        deviceExt.setBleAddress(bleAddr);
                        deviceExt.setBleDevice(manager.getConnectManager().getRemoteDevice(bleAddr));
                    } else if (!bleAddr.equals(deviceExt.getBleAddress()) && !deviceExt.isFastPair()) {
                        // do unpair work.
                        if (deviceExt.getBleDevice() != null && manager.getPairManager().isPaired(deviceExt.getBleDevice())) {
                            if (!CommonUtil.isO71(deviceExt.getVendorID(), deviceExt.getProductID())) {
                                XLog.i(TAG, "checkNeedConnectClassicBluetooth tryToUnPair.");
                                manager.getPairManager().unPair(deviceExt.getBleDevice());
                            }
                        }
                        deviceExt.setBleAddress(bleAddr);
                        deviceExt.setBleDevice(manager.getConnectManager().getRemoteDevice(bleAddr));
                        // For the listed models a changed BLE address does not stop the flow. For
                        // other models the SPP link is dropped and the method returns, unless the
                        // device is flagged to connect SPP directly.
                        if (CommonUtil.isN76(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isN74(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isN77S(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isN79(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isN75(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isO71(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isO73(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isO76(deviceExt.getVendorID(), deviceExt.getProductID())
                                || CommonUtil.isO77(deviceExt.getVendorID(), deviceExt.getProductID())
                        ) {
                            XLog.i(TAG, "-checkNeedConnectClassicBluetooth- already connected, not check isDirectlyConnectSpp");
                        } else if (!deviceExt.isDirectlyConnectSpp()) {
                            XLog.i(TAG, "-checkNeedConnectClassicBluetooth- disconnectSppDevice");
                            disconnectSppDevice(deviceInfo);
                            return;
                        }
                    }
                }

                XLog.i(TAG, "-checkNeedConnectClassicBluetooth- powerMode : " + powerMode);
                // The power mode is reported before any branch, so listeners see it even when the
                // flow ends in state 5.
                manager.getConnectManager().notifyPowerMode(deviceExt, powerMode);
                // Power mode 1 finishes the connection (state 4) at once, without checking classic
                // profiles. Any other mode checks the classic profile state of the EDR device.
                if (powerMode == 1) {
                    manager.getConnectManager().handleConnection(deviceExt, 4);
                } else {
                    int ret = manager.getEdrManager().getProfileConnectionState(deviceExt.getEdrDevice());
                    XLog.i(TAG, "-checkNeedConnectClassicBluetooth- connect classic device ret : " + ret);
                    // LE Audio devices are treated as classic-connected whatever the profile
                    // state, so they never fall to the disconnected or default branches.
                    if (ret != BluetoothProfile.STATE_CONNECTED && deviceExt.isLeAudioDevice()) {
                        ret = BluetoothProfile.STATE_CONNECTED;
                    }
                    switch (ret) {
                        case BluetoothProfile.STATE_DISCONNECTED: {
                            XLog.i(TAG, "-checkNeedConnectClassicBluetooth swl2");
                            // Classic profiles are down, so the engine is asked to prepare the
                            // device; this path does not call handleConnection.
                            manager.prepareDevice(deviceExt);
                            break;
                        }
                        case BluetoothProfile.STATE_CONNECTED: { //The device is connected with classic bluetooth.
                            XLog.i(TAG, "-checkNeedConnectClassicBluetooth-" +", mConnectedDevice : " + String.valueOf(deviceInfo));
                            manager.getEdrManager().refreshConnectionState(deviceInfo); //edr profile 是否连接刷新状态

                            // The connection finishes only for a non-BLE-tunnel device whose SPP
                            // is in state 2 or 4. handleSppConnected sets 4 before this query, so
                            // this normally holds on the SPP path.
                            if (!deviceInfo.isUseBleType() && (deviceInfo.getSppStatus() == 2
                                                        || deviceInfo.getSppStatus() == 4))   {
                                XLog.i(TAG, "-checkNeedConnectClassicBluetooth swl1");
                                manager.getConnectManager().handleConnection(deviceExt, 4);
                            }
                            break;
                        }
                        // Any other profile state, such as connecting or disconnecting, ends the
                        // connection with state 5.
                        default: {
                            XLog.w(TAG, "-checkNeedConnectClassicBluetooth- this case don't handler.");
                            manager.getConnectManager().handleConnection(deviceExt, 5);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
                // deviceInfo is checked for null only to build the log text.
                XLog.w(TAG, "-checkNeedConnectClassicBluetooth- " + (deviceInfo == null ? "NULL" : deviceInfo.getName2()) + " onErrCode >>>>> " + error);
                notifyConnectFailed(deviceExt, new BaseError(3, 12290, "send cmd failed."));
            }
        });
    }


    @SuppressLint("MissingPermission")
    public synchronized void connectSppDevice(BluetoothDeviceInfo device) {
        if (manager.getScanManager().isScanning()) {
            manager.getScanManager().stopAllScans();
        }
        if (device.getEdrDevice() == null) {
            XLog.w(TAG, "-connectSppDevice-  edr device not exist.connect failed");
            device.setFailedReason(774);
            manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 5);
            return;
        }
        if (isSppConnecting()) {
            XLog.e(TAG, "Current Spp Connecting Device" + connectingDevice + " compare to " + device);
            manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 1);
            return;
        }
        int status = device.getSppStatus();
        if (status == 1) {
            XLog.i(TAG, "-connectSppDevice- current device on CONNECTION_CONNECTING ");
            manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 1);
            return;
        }
        if (device.getSppStatus() == 2) {
            XLog.i(TAG, "-connectSppDevice- already connected  : " + device.getName2());
            manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 2);
            return;
        }
        if (device.getSppStatus() == 4) {
            XLog.i(TAG, "-connectSppDevice- already connected OK : " + device.getName2());
            manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 4);
            return;
        }
        // Resetting the auth stage makes onSppStatus run full authentication once the socket
        // opens.
        device.setAuthStage(0);
        connectingDevice = device;
        // Type 3 is kept; any other type becomes 1 so that onBondStatus accepts events for this
        // device.
        if(device.getType()!=3) device.setType(1);

        boolean isPaired = manager.getPairManager().isPaired(device.getEdrDevice());
        boolean isBonding = manager.getPairManager().isBonding(device.getEdrDevice());
        XLog.i(TAG, "-connectSppDevice- isPaired : " + isPaired);
        // With no bond and no bonding in progress, bonding starts and the socket connect waits for
        // BOND_BONDED in onBondStatus. Otherwise any bonding in progress is cancelled and the
        // socket connect starts at once.
        if (!isPaired && !isBonding) {
            manager.getPairManager().createBond(device.getEdrDevice(), 1);
        } else {
            manager.getPairManager().cancelBonding(device.getEdrDevice());
            startConnectSpp(device);
        }
    }

    /**
     * The failure reason is always overwritten with 771, whatever the error passed in. The device
     * is then fully disconnected before the error is reported.
     */
    public final void notifyConnectFailed(BluetoothDeviceExt device, BaseError error) {
        device.setFailedReason(771);
        manager.disconnectDeviceFully(device);
        manager.getConnectManager().notifyError(device, error);
    }

    @SuppressLint("MissingPermission")
    public synchronized void disconnectSppDevice(BluetoothDeviceInfo device) {
        // When the MMA service owns the channel, it is cleaned up through the engine. Only the
        // references are cleared, with no socket or stream closed here, and status 0 is still
        // reported.
        if (manager.isUseMmaService(device.getDeviceExt())) {
            XLog.i(TAG, "isUseMmaService not disconnect spp channel");
            manager.cleanupMmaService(device.getDeviceExt());
            device.setSocket(null);
            device.setInputStream(null);
            device.setOutputStream(null);
            manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 0);
            return;
        }

        XLog.i(TAG, "-disconnectSppDevice- device : " + device.getName2());
        // The socket is closed first and the streams after. Each close failure is only logged, and
        // the reference is nulled anyway. Nulling the input stream makes ReceiveThread stop after
        // its current read.
        if (device.getSocket() != null) {
            try {
                device.getSocket().close();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothSocket close", e);
            }
            device.setSocket(null);
        }

        if (device.getInputStream() != null) {
            try {
                device.getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.setInputStream(null);
        }

        if (device.getOutputStream() != null) {
            try {
                device.getOutputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            device.setOutputStream(null);
        }

        // Status 0 is reported even when no socket or stream was open, so repeated calls report it
        // again.
        manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 0);
    }

    public BluetoothDeviceInfo getCurrentConnectingDevice() {
        return connectingDevice;
    }

    @SuppressLint("MissingPermission")
    public void handleSppConnected(final BluetoothDeviceInfo deviceInfo) {
        XLog.i(TAG, "-handleSppConnectedEvent- device : " + deviceInfo);
        deviceInfo.setSppStatus(4);
        if (deviceInfo.isManualConnect()) {
            deviceInfo.setManualConnect(false);
        }
        if (deviceInfo.isAvailable()) {
            manager.getCommandSender().sendCmdAsync(deviceInfo, manager.getCommandSender().createCommand(deviceInfo, 2, null), 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {
                    GetTargetInfoCmd targetInfoCmd = (GetTargetInfoCmd) command;
                    XLog.i(TAG, "-handleSppConnectedEvent- GetTargetInfoCmd " + targetInfoCmd);
                    if (targetInfoCmd.getStatus() == 0) {
                        GetTargetInfoResponse response = targetInfoCmd.getResponse();
                        // The vendor and product IDs copied here are the ones
                        // checkNeedConnectClassicBluetooth later reads to pick the reply type and
                        // model-specific handling.
                        device.setTargetInfoResponse(response);
                        device.setColorType(response.getColorType());
                        int vendorId = response.getVendorID();
                        device.setVendorID(vendorId);
                        int productId = response.getProductID();
                        device.setProductID(productId);

                        XLog.i(TAG, "-handleSppConnectedEvent- DeviceStatus : " + String.valueOf(deviceInfo));

                        // The comm-way object is optional config; when it is absent, both the
                        // app-version check and the fast-pair update are skipped.
                        ICustomizeCommWay commWay = (ICustomizeCommWay) manager.getConfig().getObject("rcsp.customized.comm.way");
                        if (commWay != null) {
                            boolean isMatchApk = commWay.judgeDeviceMatchAppVersion(vendorId, productId);
                            // If the device does not match this app version, failure reason 773 is
                            // set and the device is released, ending the flow.
                            if (!isMatchApk) {
                                device.setFailedReason(773);
                                manager.releaseDevice(device);
                                return;
                            }

                            boolean isFastPair = commWay.isFastPairDevice(vendorId, productId);
                            XLog.i(TAG, "handleSppConnectedEvent: update fast pair:" + isFastPair);
                            device.setFastPair(isFastPair);
                        }
                        // Upgrade flag 1 sends command 10 with commandCallback, which finishes the
                        // connection on its own. Otherwise the codec type is stored through
                        // setRetryCount, and the address and profile check runs.
                        if (response.getMandatoryUpgradeFlag() == 1) {
                            manager.getCommandSender().sendCmdAsync(deviceInfo, manager.getCommandSender().createCommand(deviceInfo, 10, null), 2000, commandCallback);
                        }  else {
                            XLog.i(TAG, "-handleSppConnectedEvent- checkNeedConnectClassicBluetooth 00000");
                            deviceInfo.setRetryCount(response.getCodecType());
                            checkNeedConnectClassicBluetooth(deviceInfo);
                        }
                        return;
                    } else {
                        XLog.w(TAG, "handleSppConnectedEvent ->>>> spp GetTargetInfoCmd response error  " + String.valueOf(targetInfoCmd.getResponse()));
                        notifyConnectFailed(device, new BaseError(3, 12292, "response is error."));
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt device, BaseError error) {
                    XLog.e(TAG, "-handleSppConnectedEvent- have onErrCode: " + error);
                    notifyConnectFailed(device, new BaseError(3, 12290, "send cmd failed."));
                }
            });
        } else {
            deviceInfo.setAvailable(false);
            // The mandatory-upgrade flag comes from the device info here, not from a fresh
            // target-info reply.
            if (deviceInfo.isMandatoryUpgrade()) {
                manager.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), 4);
            } else {
                XLog.i(TAG, "-handleSppConnectedEvent- checkNeedConnectClassicBluetooth");
                checkNeedConnectClassicBluetooth(deviceInfo);
            }
        }
    }

    public boolean isSppConnecting() {
        XLog.i(TAG, "-isSppConnecting- mConnectingSppDevice : " + connectingDevice);
        // True while any connect is in flight, for any device; connectSppDevice uses it to refuse
        // a second connect.
        return connectingDevice != null;
    }

    /**
     * Whether the device of the SPP connect in progress is being upgraded.
     */
    public boolean isUpgrading() {
        // The field is read once into a local, so the null check and the isUpgrading call use the
        // same object even if another thread clears the field in between.
        BluetoothDeviceInfo device = connectingDevice;
        return device != null && device.isUpgrading();
    }

    /**
     * The MMA service reported a link status: the SPP connect that was pending is over, so a
     * later connectSppDevice is not refused as busy.
     */
    public void onMmaStatusChanged() {
        XLog.i(TAG, "-onMmaStatusChanged- mConnectingSppDevice : " + connectingDevice);
        connectingDevice = null;
    }

    /**
     * Called by ReceiveThread for each chunk read. Until authentication reports the device ready,
     * every byte goes to the auth handler. After that, data must pass the auth validity check.
     * Before the channel reaches state 2 or 4, frames with the matched header and command byte are
     * dropped. Everything else is wrapped as a type 1 packet for the device's parser.
     */
    public void onSppDataReceived(BluetoothDeviceInfo deviceInfo, byte[] data) {
        if (deviceInfo == null || data == null) {
            XLog.e(TAG, "-onSppDataNotification- Wrong param");
            return;
        }
        // Logs at most 50 bytes of hex; a 120-byte chunk logs its first 50 bytes and "(120
        // Bytes)".
        int showLen = data.length > 50 ? 50 : data.length;
        XLog.i(TAG, "SPP_RCV::data:[" + CHexConver.byte2HexStr(data, showLen) + "](" + data.length + " Bytes)");
        if (!manager.getBluetoothAuth().isDeviceReady(deviceInfo)) {
            manager.getBluetoothAuth().handleAuthData(deviceInfo, data);
            return;
        }

        if (!manager.getBluetoothAuth().isDataValid(deviceInfo, data)) {
            XLog.e(TAG, "onSppDataNotification: data invalid before auth, skip process.");
            return;
        }

        int channelStatus = deviceInfo.getChannelStatus();
        // packets with the FE DC BA header and command 0x0E or 0xF4 are dropped until connected
        if (channelStatus != 2 && channelStatus != 4) {
            // Reads bytes 0 to 4 only when the frame carries at least a five-byte header. The
            // value -12 is the signed byte form of 0xF4.
            if (data.length >= 5 && (data[0] == (byte) 0xFE && data[1] == (byte) 0xDC && data[2] == (byte) 0xBA) && (data[4] == 0x0E || data[4] == -12)) {
                XLog.i(TAG, "-onSppDataNotification- ignore 0EF4 data because of not connected");
                return;
            }
        }
        BleDataPacket packet = new BleDataPacket();
        packet.setType(1);
        packet.setData(data);
        // The parser is created lazily once per device and cached on it. onConnection releases and
        // detaches it on status 5 or 0, so parser state does not carry over between links.
        BleDataParser dataParser = deviceInfo.getCallback();
        if (dataParser == null) {
            dataParser = new BleDataParser(manager, deviceInfo);
            deviceInfo.setCallback(dataParser);
        }
        dataParser.parse(packet);
    }

    /**
     * The constructor runs on the caller's thread. It sets connectingDevice and SPP status 1
     * before start(), so concurrent callers already see the connect as pending.
     */
    public class ConnectionThread extends Thread {
        public BluetoothDeviceInfo device;
        public BluetoothSocket socket;
        public InputStream inputStream;
        public OutputStream outputStream;

        @SuppressLint("MissingPermission")
        public ConnectionThread(BluetoothDeviceInfo device) {
            super("ConnectionThread-" + device.getName2());
            this.device = device;
            connectingDevice = device;
            this.device.setSppStatus(1);
        }

        /**
         * Returns 0 after connecting and opening both streams, or 5 on any exception, after
         * closing the socket if it was created. The socket and stream fields keep whatever the
         * last attempt set, and the next attempt overwrites them.
         */
        public final int connectWithUuid(UUID uuid) {
            int ret;

            try {

                XLog.d(TAG, "===>createRfcommSocket uuid:" + uuid);
                socket = device.getEdrDevice().createRfcommSocketToServiceRecord(uuid);
                socket.connect();
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                ret = 0;

            } catch (Exception e) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ioException) {
                    XLog.e(TAG, "spp connect close exception : " + ioException.getMessage());
                }
                XLog.e(TAG, "spp connect occurred exception : " + e.getMessage());
                ret = 5;
            }
            return ret;
        }

        /**
         * Connects the SPP channel, trying the MIUI, XiaoAI and standard SPP UUIDs in turn.
         */
        @Override
        public synchronized void run() {
            XLog.i(TAG, "spp connect start. mDevice : " + device);
            // Devices that use the MMA service do not get a socket here; the service is registered
            // with the device's IDs and role type, and the thread ends.
            if (manager.isUseMmaService(device.getDeviceExt())) {
                XLog.i(TAG, "ConnectSppUUID: register mma service. device:" + device);
                BluetoothDevice bluetoothDevice = device.getEdrDevice();
                int vendorId = device.getVendorId();
                int productId = device.getProductId();
                int roleType = BluetoothEngine2.getRoleType();
                manager.registerMmaService(bluetoothDevice, vendorId, productId, roleType);
                return;
            }
            if (device != null) {
                XLog.w(TAG, "spp retry connect MIUI UUID.");
                int ret = connectWithUuid(BluetoothConstant.UUID_SPP_MIUI);
                // The bonding-pending flag is true only when the first UUID connects; a success on
                // a fallback UUID leaves it false.
                device.setBondingPending(ret == 0);

                // Each fallback UUID is tried only if every earlier one failed, so at most three
                // connect attempts are made in this fixed order.
                if (ret != 0) {
                    XLog.i(TAG, "spp retry connect UUID_SPP_XIAOAI start. mDevice : " + device);
                    ret = connectWithUuid(BluetoothConstant.UUID_SPP_XIAOAI);
                }

                if (ret != 0) {
                    XLog.w(TAG, "spp retry connect UUID SPP.");
                    ret = connectWithUuid(BluetoothConstant.UUID_SPP);
                }
                // After all three attempts fail, reason 523 is set and disconnectSppDevice reports
                // status 0. The thread reference is then cleared so a new connect can start.
                if (ret != 0) {
                    XLog.e(TAG, "spp connect failed.");
                    device.setFailedReason(523);
                    disconnectSppDevice(device);
                    connectionThread = null;
                    return;
                }
                // The reference is cleared before the success is published, so startConnectSpp
                // accepts a new connect once this one has succeeded.
                connectionThread = null;
                XLog.i(TAG, "spp connect ok.");
                device.setSocket(socket);
                device.setInputStream(inputStream);
                device.setOutputStream(outputStream);
                // Status 2 makes onSppStatus start authentication, and the receive thread started
                // next carries the auth bytes.
                manager.getConnectManager().notifySppStatus(device.getDeviceExt(), 2);
                startReceiveThread(device);
            }
            XLog.i(TAG, "ConnectionThread exit");
        }
    }

    public final void startReceiveThread(BluetoothDeviceInfo device) {
        // One receive thread per device. The thread stored on the device makes repeat calls no-ops
        // until the thread exits and clears it.
        if (device.getThread() != null) {
            return;
        }

        Thread receiveThread = new ReceiveThread(device);
        device.setThread(receiveThread);
        receiveThread.start();
    }

    public class ReceiveThread extends Thread {
        public BluetoothDeviceInfo device;

        public ReceiveThread(BluetoothDeviceInfo device) {
            super("ReceiveSppDataThread-" + device.getName2());
            this.device = device;
        }

        @Override
        public void run() {
            XLog.d(TAG, "ReceiveSppDataThread-" + device.getName2() + " start.");

            // A 4096-byte buffer is reused for every read, so each chunk is copied into an
            // exact-size array before being handed on. A read of 37 bytes becomes a 37-byte array.
            byte[] buffer = new byte[4096];
            int size;

            while (true) {
                try {
                    size = device.getInputStream().read(buffer);
                    // A read that returns 0 or -1 is not treated as closed; the loop sleeps 30 ms
                    // and reads again.
                    if (size <= 0) {
                        Thread.sleep(30);
                    } else {
                        byte[] realData = new byte[size];
                        System.arraycopy(buffer, 0, realData, 0, size);
                        onSppDataReceived(device, realData);
                    }
                } catch (Exception e) {
                    XLog.e(TAG, "-ReceiveSppDataThread- have an exception : " + e.toString());
                    e.printStackTrace();
                    break;
                }

                // disconnectSppDevice nulls the input stream, and this check stops the loop after
                // a successful read.
                if (device.getInputStream() == null) {
                    break;
                }
            }

            // Cleanup runs on every exit path. The device's thread is cleared last, so
            // startReceiveThread can start a new one afterwards.
            disconnectSppDevice(device);
            device.setThread(null);
            XLog.d(TAG, "ReceiveSppDataThread exit");
        }
    }

    public final void startConnectSpp(BluetoothDeviceInfo device) {
        XLog.i(TAG, "-startConnectSpp- device : " + device.getName2() +
                ", mConnectionThread : " + connectionThread + ", mConnectingSppDevice:" + connectingDevice);
        // A second request while a thread is tracked is only logged, so the device in that request
        // is not connected.
        if (connectionThread == null) {
            connectionThread = new ConnectionThread(device);
            connectionThread.start();
        } else {
            XLog.e(TAG, "-startConnectSpp-  system busy task already exist.");
        }
    }

    public void clearConnectionThread() {
        // Only the reference is dropped; a ConnectionThread that is still running keeps going and
        // sets the field to null again when it finishes.
        if (connectionThread != null) {
            connectionThread = null;
        }
    }

    public synchronized int sendOriginalData(BluetoothDeviceInfo deviceInfo, byte[] data) {
        if (data == null || deviceInfo == null) {
            XLog.w(TAG, "sndOriginalData data is null.");
            return 60929;
        }
        return 0;
    }

    /**
     * Synchronized on this instance, so a write never overlaps disconnectSppDevice closing the
     * stream. Returns 60929 for a null argument or missing stream, 0 on success, and 3 when the
     * write or MMA send fails. The log shows at most 50 bytes of hex.
     */
    public synchronized int writeDataToSppDevice(BluetoothDeviceInfo device, byte[] data) {
        if (data == null || device == null) {
            XLog.w(TAG, "data is null.");
            return 60929;
        }
        int showLen = data.length > 50 ? 50 : data.length;
        XLog.i(TAG, "SPP_SEND::data(" + data.length + " Bytes)"
                + " [" + CHexConver.byte2HexStr(data, showLen) + "]");

        // MMA-service devices send through the service instead of the output stream, so the stream
        // check below does not apply to them.
        if (manager.isUseMmaService(device.getDeviceExt())) {
            BluetoothDevice bluetoothDevice = device.getEdrDevice();
            if (manager.sendMmaServiceData(bluetoothDevice, data)) {
                return 0;
            } else {
                XLog.e(TAG, "writeDataToSppDevice: send mma service data failed. device:" + device);
                return 3;
            }
        }

        if (device.getOutputStream() == null) {
            XLog.w(TAG, "bluetoothOutputStream is null.");
            return 60929;
        }

        try {
            device.getOutputStream().write(data);
            return 0;

        } catch (Exception e) {
            XLog.w(TAG, "-writeDataToSppDevice- have an exception : " + e.toString());
            e.printStackTrace();
            return 3;
        }
    }
}
