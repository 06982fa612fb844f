/*
 * Runs a BLE link to a device from GATT connection through optional LE bonding, service discovery,
 * notification enabling and MTU negotiation up to authentication. After that it runs the command
 * exchange that decides whether the device stays on BLE or moves to SPP or classic. GATT callbacks
 * and engine events look up the BluetoothDeviceInfo through connectionManager's device manager and
 * advance its BLE status through notifyBleConnectStatus, which reports onward to the connect
 * manager. The usual order is connectGatt, STATE_CONNECTED, discoverServices,
 * onServicesDiscovered, descriptor write, onBleNotificationStatus, bonding or scheduleChangeMtu,
 * onMtuChanged, then processPendingData. One instance shares connectingDevice, writeBlockSize, the
 * MTU flags and the bond counters across all devices.
 */
package app.bluetooth.dispatch;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;
import android.text.TextUtils;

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

import app.bluetooth.command.BleDataPacket;
import app.bluetooth.command.BleDataParser;
import bluetooth.device.BluetoothDeviceInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Lint's missing-permission check is off for the whole class, and none of the Bluetooth calls
 * below (connectGatt, createBond, requestMtu, descriptor and characteristic writes) checks a
 * runtime permission first.
 */
@SuppressLint("MissingPermission")
public class BluetoothBleManager {

    public static final String TAG = "BluetoothBle";
    /**
     * One constant serves two timers: the window in onBondStatus within which a BOND_NONE result
     * still earns a bond retry, and the delay after which ChangeMtuRunnable stops waiting for
     * onMtuChanged and falls back to 20-byte blocks.
     */
    public static final long TIMEOUT_MS = 5000;
    /**
     * Compared with notifyRetryCount++ in onBleNotificationStatus: after the first failed
     * descriptor write the counts 0 and 1 pass, so notifications are re-enabled twice more before
     * the link is dropped with reason 267.
     */
    public static final int MAX_RETRY_COUNT = 2;
    /**
     * Non-null while one BLE connection attempt is in progress, and connectBleDevice refuses new
     * attempts while it is set. notifyBleConnectStatus clears it for any status except 1;
     * adapter-off, bond results, onConnection and disconnectBleDeviceWithoutNotify clear it as
     * well.
     */
    public BluetoothDeviceInfo connectingDevice;                         //当前正在连接中的设备
    /**
     * Reset to 0 just before notifications are first enabled in onServicesDiscovered, and again
     * once the retry limit is reached.
     */
    public int notifyRetryCount;                                       //开启ble笃听的次数
    /**
     * Wall-clock time from Calendar when the latest createBond started; onBondStatus measures the
     * gap to a BOND_NONE result against TIMEOUT_MS.
     */
    public long bondStartTime;
    /**
     * Counts BOND_NONE results for the connecting device. It is reset to 0 when a bond starts from
     * connectBleDevice or onBleNotificationStatus, on BOND_BONDED, and when the retries give up.
     */
    public int bondFailedCount;

    /**
     * The only connectGatt call, in connectBluetoothGatt, passes this single callback, so every
     * GATT event for every device lands here. Each event is matched to its BluetoothDeviceInfo
     * through gatt.getDevice(). Follow-up steps that reconnect or enable notifications are posted
     * to the main handler rather than run inside the callback.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] bytes = characteristic.getValue();
            UUID service = characteristic.getService().getUuid();
            UUID character = characteristic.getUuid();
            BluetoothDevice device = gatt.getDevice();
            // Forwards every characteristic change unfiltered; onBleDataNotification decides by
            // characteristic UUID whether the bytes are protocol data.
            onBleDataNotification(device, service, character, bytes);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

        }

        // Write completions are ignored, so writeDataToBleDevice does not wait for them and paces
        // its blocks with a fixed sleep instead.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (gatt == null) {
                return;
            }

            BluetoothDevice device = gatt.getDevice();
            // A connection whose device is not in the device manager is closed at once so its GATT
            // client is released, and no status is reported for it.
            BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByDevice(device);
            if (deviceInfo == null) {
                gatt.close();
                XLog.i(TAG, "onConnectionStateChange get device From list not exist.");
                return;
            }

            XLog.i(TAG, "ble ConnectionStateChange device :" + deviceInfo.getName2() + " , status:" + status + " newState:" + newState);
            //连接上并处于稳定状态
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                // Only a successful status with a state other than disconnected counts as
                // progress. STATE_CONNECTED clears upgradeStage, which this method uses as the
                // status-133 retry counter, and reports status 2, which makes
                // notifyBleConnectStatus start service discovery. A successful STATE_DISCONNECTING
                // matches neither branch and is ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    deviceInfo.setUpgradeStage(0);
                    notifyBleConnectStatus(deviceInfo, 2);
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    // Reports 1, which leaves connectingDevice set and forwards the connecting
                    // state to the connect manager.
                    notifyBleConnectStatus(deviceInfo, 1);
                }
            } else {
                // Any failed status or a disconnect lands here; this handle is closed before the
                // code chooses between a retry and a failure report.
                gatt.close();

                //开始回连
                if (status == 133 && deviceInfo.getUpgradeStage() < 1) {
                    // Status 133 gets exactly one automatic reconnect: upgradeStage goes from 0 to
                    // 1 and connectBluetoothGatt is posted. If the retry also ends with 133,
                    // upgradeStage is already 1, so the failure branch runs and sets
                    // setBleStatus133(true).
                    deviceInfo.setUpgradeStage(deviceInfo.getUpgradeStage() + 1);
                    // The reconnect runs on the main handler. connectBluetoothGatt finds the
                    // closed handle still stored in deviceInfo, calls disconnect and close on it
                    // again, sleeps 500 ms and then opens a new connection.
                    CommonUtil.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            connectBluetoothGatt(deviceInfo);
                        }
                    });
                } else {

                    //连接失败
                    if (deviceInfo.getChannelStatus() != 2) {
                        // A channel status other than 2 always gives reason 267. With channel
                        // status 2, only statuses 22, 19 and 8 map to 1028, 1029 and 1030; any
                        // other status keeps the reason already stored on deviceInfo.
                        deviceInfo.setFailedReason(267);
                    } else if (deviceInfo.getChannelStatus() == 2) {
                        if (status == 22) {
                            deviceInfo.setFailedReason(1028);
                        } else if (status == 19) {
                            deviceInfo.setFailedReason(1029);
                        } else if (status == 8) {
                            deviceInfo.setFailedReason(1030);
                        }
                    }

                    if (status == 133 && deviceInfo.getUpgradeStage() == 1) {
                        deviceInfo.setBleStatus133(true);
                    }

                    deviceInfo.setUpgradeStage(0);
                    // For CommonUtil.isN76 or isO76 devices no status 0 is reported here, so this
                    // path changes neither their BLE status nor connectingDevice. All other
                    // devices get status 0 and the disconnect handling in notifyBleConnectStatus.
                    if (CommonUtil.isN76(deviceInfo.getVendorId(), deviceInfo.getProductId()) || CommonUtil.isO76(deviceInfo.getVendorId(), deviceInfo.getProductId())) {
                        XLog.w(TAG, "-onConnectionStateChange- not notifyBleConnectStatus.");
                    } else {
                        XLog.i(TAG, "-onConnectionStateChange- not ON76.");
                        notifyBleConnectStatus(deviceInfo, 0);
                    }

                    // disconnect and close are repeated on the handle closed above. Clearing the
                    // stored gatt makes later calls see no link, so disconnectBleDevice and
                    // writeDataToBleDevice return 8193.
                    gatt.disconnect();
                    gatt.close();
                    deviceInfo.setGatt(null);

                    XLog.e(TAG, "ble ConnectionStateChange: close gatt 2 " + Thread.currentThread().getName());
                    // 20 is the payload of the default 23-byte ATT MTU minus its 3-byte header, so
                    // writes go out in 20-byte blocks until a new MTU is granted.
                    writeBlockSize = 20;               //恢复默认的包大小
                }

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            UUID characterId = null;
            UUID serviceId = null;
            if (characteristic != null) {
                characterId = characteristic.getUuid();
                serviceId = characteristic.getService().getUuid();
            }
            String xxx = characterId != null ? characterId.toString() : "";
            XLog.d("onDescriptorWrite UUID", xxx);
            // The descriptor write result becomes the enabled flag. GATT_SUCCESS moves the
            // connection on to bonding or MTU negotiation; any other status triggers the
            // notification retry in onBleNotificationStatus.
            onBleNotificationStatus(gatt.getDevice(), serviceId, characterId, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // ATT uses 3 bytes of each packet for its header, so a granted MTU of 512 gives
                // 509-byte blocks and 247 gives 244. On a failed status writeBlockSize keeps its
                // previous value.
                writeBlockSize = mtu - 3;
            }
            XLog.i(TAG, "--onMtuChanged-- WRITE_DATA_BLOCK_SIZE : " + writeBlockSize);
            BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByDevice(gatt.getDevice());
            if (deviceInfo != null) {
                // onBleDataBlockChanged is called whatever the status, so a pending
                // ChangeMtuRunnable stops waiting and authentication starts even when the MTU
                // request was refused.
                onBleDataBlockChanged(deviceInfo, writeBlockSize, status);
            } else {
                XLog.w(TAG, "--onMtuChanged--found device info by " + gatt.getDevice() + "failed");
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (gatt != null) {
                XLog.i("onReliableWriteCompleted device", gatt.getDevice() != null ? gatt.getDevice().getName() : "null");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Events for devices not in the device manager are ignored here, and the connection is
            // left open.
            BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByDevice(gatt.getDevice());
            if (deviceInfo == null) {
                XLog.w(TAG, "onServicesDiscovered not found connecting device :" + gatt.getDevice());
                return;
            }

            XLog.d(TAG, "onServicesDiscovered........" + status);
            super.onServicesDiscovered(gatt, status);
            boolean bServiceFound = false;
            // Any MTU task still queued from an earlier stage is dropped, because MTU negotiation
            // has to follow notification enabling on this connection.
            cancelChangeMtu();
            List<BluetoothGattService> serviceList = gatt.getServices();
            // The device qualifies when UUID_SERVICE holds the UUID_WRITE/UUID_NOTIFICATION pair
            // or the UUID_WRITE_ANBEI/UUID_NOTIFICATION_ANBEI pair. bondingPending records whether
            // the second pair exists and later selects which notification characteristic is
            // enabled. If several matching services exist, the last one sets the flag.
            for (BluetoothGattService item : serviceList) {
                if (item.getUuid().equals(BluetoothConstant.UUID_SERVICE)) {
                    if (item.getCharacteristic(BluetoothConstant.UUID_WRITE) != null && item.getCharacteristic(BluetoothConstant.UUID_NOTIFICATION) != null) {
                        bServiceFound = true;
                    }
                    if (item.getCharacteristic(BluetoothConstant.UUID_WRITE_ANBEI) != null && item.getCharacteristic(BluetoothConstant.UUID_NOTIFICATION_ANBEI) != null) {
                        deviceInfo.setBondingPending(true);
                        bServiceFound = true;
                    } else {
                        deviceInfo.setBondingPending(false);
                    }

                }
            }
            XLog.i(TAG, " AF06 bServiceFound---" + bServiceFound);

            // Without either pair the link is dropped with reason 267; disconnectBleDevice then
            // reports status 0, which forwards the disconnect.
            if (bServiceFound == false) {
                XLog.w(TAG, "onServicesDiscovered service not Found---- disconnectBleDevice -----------");
                deviceInfo.setFailedReason(267);
                disconnectBleDevice(deviceInfo);
                return;
            }
            // Enabling runs on the main handler with a fresh retry count. When both pairs exist,
            // the ANBEI notification characteristic is chosen.
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyRetryCount = 0;
                    if (deviceInfo.isBondingPending()) {
                        enableBleNotification(deviceInfo, BluetoothConstant.UUID_NOTIFICATION_ANBEI);
                    } else {
                        enableBleNotification(deviceInfo, BluetoothConstant.UUID_NOTIFICATION);
                    }
                }
            });
        }
    };


    /**
     * Registered with the engine in the constructor. Only onAdapterStatus, onConnection and
     * onBondStatus act; all other events are ignored.
     */
    public IBluetoothEventListener eventListener = new IBluetoothEventListener() {
        @Override
        public void onBleStatus(BluetoothDeviceExt ext, int status) {

        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt ext, int status) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt ext, int status) {

        }

        @Override
        public void onSppStatus(BluetoothDeviceExt ext, int status) {

        }

        @Override
        public void onDiscoveryStatus(boolean scanning, boolean isBLEScan) {

        }

        @Override
        public void onAdapterStatus(boolean enable, boolean isBLEEnable) {
            // Turning the adapter off abandons the attempt in progress, so the next
            // connectBleDevice is not refused as busy.
            if (!enable) {
                if (connectingDevice != null) {
                    connectingDevice = null;
                }
            }
        }

        @Override
        public void onServiceConnectionStatus(int status, int reason) {

        }

        @Override
        public void onConnection(BluetoothDeviceExt ext, int status) {
            // Events for devices without a BLE side are left to other managers.
            if (ext.getBleDevice() == null) {
                XLog.d(TAG, "Device not have ble device.no need process ble connection event");
                return;
            }

            BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByExt(ext);
            if (deviceInfo == null) {
                XLog.e(TAG, "Fatal Error.get deviceInfo by ext failed");
                return;
            }

            XLog.i(TAG, "Device " + ext.getName() + " Status: " + status);

            // A status other than 1 for the device being connected ends that attempt: the busy
            // marker is cleared, BLE authentication is stopped and any queued MTU task is
            // cancelled.
            if (status != 1) {
                if (connectingDevice != null && connectionManager.getConnectManager().isSameAddress(ext.getBleDevice(), connectingDevice.getBleDevice())) {
                    connectingDevice = null;
                    connectionManager.getBluetoothAuth().stopAuthBleDevice(deviceInfo);
                    cancelChangeMtu();
                }
            }

            // Statuses 0 and 5 tear down a link still marked connected (2) or ready (4). They also
            // release the per-device BleDataParser, so a later connection starts with a fresh
            // parser and no partly assembled packets.
            if (status == 5 || status == 0) {
                //断开后清除多包数据缓存
                if (deviceInfo.getBleStatus() == 2 ||
                        deviceInfo.getBleStatus() == 4) {
                    disconnectBleDevice(deviceInfo);
                }

                BleDataParser parser = deviceInfo.getCallback();
                if (parser != null) {
                    parser.release();
                    deviceInfo.setCallback(null);
                }
            }

        }

        @Override
        public void onDiscovery(BluetoothDeviceExt ext) {

        }

        @Override
        public void onError(BluetoothDeviceExt ext, BaseError error) {

        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt ext, CommandBase command) {

        }

        @Override
        public void onDeviceData(BluetoothDeviceExt ext, byte[] data) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {

        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {

        }

        @Override
        public void onPowerMode(BluetoothDeviceExt ext, int mode) {

        }

        @Override
        public void onBondStatus(BluetoothDeviceExt ext, int status) {
            // Fast-pair devices connect without LE bonding, so their bond events are only logged.
            if (ext != null && ext.isFastPair()) {
                XLog.d(TAG, "onBondStatus: status:" + status);
                return;
            }
            if (ext == null || ext.getBleDevice() == null) {
                return;
            }
            // Only LE or dual-mode devices are bonded over LE by this class.
            if (ext.getType() != BluetoothDevice.DEVICE_TYPE_LE && ext.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                return;
            }
            BluetoothDeviceInfo device = connectionManager.getDeviceManager().findByDevice(ext.getBleDevice());
            if (device == null) {
                XLog.e(TAG, "--Bond ble get device failed--");
                return;
            }
            // The failure handling below applies only to the device this manager is currently
            // connecting.
            if (connectingDevice != null && connectionManager.getConnectManager().isSameAddress(connectingDevice.getBleDevice(), ext.getBleDevice())) {
                XLog.i(TAG, "-onBondStatus- >>>> status : " + status +
                        ", mConnectingBleDevice : " + connectingDevice + " ,device : " + device);

                // Each BOND_NONE counts as a failure, and a retry is made only when it arrives
                // within TIMEOUT_MS of the bond start and fewer than 3 failures are counted.
                // Example: a bond fails after 1200 ms (count 1) and is restarted, then fails after
                // 800 ms (count 2) and is restarted; a third failure (count 3) gives up. A failure
                // after 6000 ms gives up at once. Math.abs keeps the gap positive if the clock
                // moved backwards.
                if (status == BluetoothDevice.BOND_NONE) {
                    long curTime = Calendar.getInstance().getTimeInMillis();
                    long time = Math.abs(curTime - bondStartTime);
                    ++bondFailedCount;

                    if (time < TIMEOUT_MS) {
                        if (bondFailedCount < 3) {
                            // Blocks the thread delivering this event for 500 ms before the new
                            // bond attempt.
                            SystemClock.sleep(500);
                            bondStartTime = Calendar.getInstance().getTimeInMillis();
                            BluetoothDevice mBleDevice = ext.getBleDevice();
                            if (mBleDevice != null) {
                                boolean isStartBond = mBleDevice.createBond();
                                XLog.w(TAG, "-onBondStatus- isStartBond..." + isStartBond + " ,failedCount : " + bondFailedCount);
                                if (isStartBond) {
                                    // connectingDevice is reassigned so the next bond event for
                                    // this address still passes the checks above.
                                    connectingDevice = device;
                                    return;
                                }
                            }
                        }
                    }

                    XLog.w(TAG, "-callbackConnectBleFailed- device : " + ext);

                    bondFailedCount = 0;

                    connectingDevice = null;
                    // The bond reason is combined with the 0x100 bit; for example, a bond reason
                    // of 5 becomes 0x105. Status 5 then clears connectingDevice and reports the
                    // failure.
                    device.setFailedReason(device.getBondReason() | 0x100);         //和ble的失败原因做拼装
                    notifyBleConnectStatus(device, 5);
                }
            }


            // BOND_BONDED is acted on in two cases. One is when the LE-only device being connected
            // has bonded. The other is when the link is already connected (2) or ready (4), as
            // when onBleNotificationStatus started the bond after notifyBleConnectStatus(2) had
            // already cleared connectingDevice.
            if ((connectingDevice != null && connectionManager.getConnectManager().isSameAddress(connectingDevice.getBleDevice(), ext.getBleDevice()) && device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                    || device.getBleStatus() == 2 || device.getBleStatus() == 4) {
                if (status == BluetoothDevice.BOND_BONDED) {
                    //忽略之前的配对失败次数
                    bondFailedCount = 0;
                    connectingDevice = null;
                    // Without a GATT handle, as after a bond started by connectBleDevice, the
                    // connection starts now. With a handle and an auth stage other than 3, an
                    // enabled notification (edrMode true) leads on to MTU negotiation; otherwise
                    // notifications are enabled again on the characteristic chosen by
                    // bondingPending.
                    if (device.getGatt() == null) {
                        XLog.d(TAG, "-onBondStatus- bond success connect gatt");
                        connectBluetoothGatt(device);
                    } else if (device.getAuthStage() != 3) {
                        if (device.isEdrMode()) {
                            scheduleChangeMtu(device);
                        } else {
                            if (device.isBondingPending()) {
                                enableBleNotification(device, BluetoothConstant.UUID_NOTIFICATION_ANBEI);
                            } else {
                                enableBleNotification(device, BluetoothConstant.UUID_NOTIFICATION);
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * Result of command 12 sent in handleBleConnectedEvent. It is only logged, so neither an
     * answer nor an error changes the connection flow.
     */
    public CommandCallback virtualAddrCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt ext, CommandBase command) {
            XLog.d(TAG, "-notifyPhoneVirtualAddr- response : " + command);
        }

        @Override
        public void onErrCode(BluetoothDeviceExt ext, BaseError error) {
            XLog.w(TAG, "-notifyPhoneVirtualAddr- onErrCode : " + error);
        }
    };

    /**
     * Answers command 10 sent from sppUpdateInfoCallback. Status 0 waits 500 ms, marks the device
     * as waiting for update and starts the SPP connection; any other status, or a send error, ends
     * the whole connection through notifyConnectFailed.
     */
    public CommandCallback sppMandatoryCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt ext, CommandBase command) {
            boolean canConnectSpp = false;
            if (command.getStatus() == 0) {
                XLog.d(TAG, "-notifyCommunicationWayForSppMandatoryOnBleUpdateCallBack-" );
                canConnectSpp = true;
            }
            if (canConnectSpp) {
                //connect spp
                CommonUtil.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        XLog.i(TAG, "-notifyDeviceCommunicationWay- MandatoryUpdate, need to connect spp.");
                        ext.setIsWaitingForUpdate(true);
                        BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByExt(ext);
                        if (deviceInfo != null) {
                            connectionManager.getSppManager().connectSppDevice(deviceInfo);
                        }
                    }
                }, 500);
            } else {
                XLog.w(TAG, "-notifyDeviceCommunicationWay- status : " + command.getStatus());
                BaseError baseError = new BaseError(3, 12292, "response is error.");
                // Sub-code 12292 marks a bad response and 12290 below a failed send;
                // notifyConnectFailed turns both into failure reason 771.
                notifyConnectFailed(ext, baseError);
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt ext, BaseError error) {
            XLog.w(TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
            // send cmd failed
            BaseError baseError = new BaseError(3, 12290, "send cmd failed.");
            notifyConnectFailed(ext, baseError);
        }
    };
    /**
     * Answers command 9 when a mandatory upgrade goes over SPP. The response class depends on
     * ThirdPartyVendor.checkS18Compatibility, and the cast below relies on createCommand having
     * built the matching command for the same vendor and product ids.
     */
    public CommandCallback sppUpdateInfoCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt ext, CommandBase command) {
            CommonResponse dataResponse = null;
            String edrAddressBig = null, bleAddressBig = null;
            int isEnterLowPower = 0;
            int status = -1;
            if (ThirdPartyVendor.checkS18Compatibility(ext.getVendorID(), ext.getProductID())) {
                DevicePrivateDataCmd data = (DevicePrivateDataCmd) command;
                status = data.getStatus();
                DevicePrivateDataResponse response = data.getResponse();
                edrAddressBig = response.getEdrAddr();
                bleAddressBig = response.getBleAddr();
                isEnterLowPower = response.getPowerMode();
                dataResponse = response;
            } else {
                GetDeviceRunInfoCmd data = (GetDeviceRunInfoCmd) command;
                status = data.getStatus();
                GetDeviceRunInfoResponse response = data.getResponse();
                edrAddressBig = response.getEdrAddr();
                bleAddressBig = response.getBleAddr();
                isEnterLowPower = response.getPowerMode();
                dataResponse = data.getResponse();
            }
            BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByExt(ext);
            // Marks the device as manually connected again, after handleBleConnectedEvent cleared
            // the flag when the link became ready.
            if (!deviceInfo.isManualConnect()) {
                deviceInfo.setManualConnect(true);
            }
            XLog.i(TAG, "-getDevicePrivateMsgForSppUpdate- spp status : " + status +
                    ", response : " + dataResponse);
            // A missing EDR address, or a dual-mode device reporting different EDR and BLE
            // addresses, is only logged; the decision below rests on the status and response
            // alone.
            if (TextUtils.isEmpty(edrAddressBig) || (ext.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && !edrAddressBig.equals(bleAddressBig))) {
                XLog.e(TAG, "getDeviceRunInfoForSppUpgradeCallBack:device report wrong address:" + ext);
            }
            // On success the EDR address is stored, and the EDR name and device are stored only
            // when the adapter returns a remote device. The power mode is then reported and
            // command 10 follows with sppMandatoryCallback.
            if (status == 0 && dataResponse != null) {
                ext.setEdrAddress(edrAddressBig);
                BluetoothDevice device = connectionManager.getConnectManager().getRemoteDevice(edrAddressBig);
                if (device != null) {
                    ext.setEdrName(device.getName());
                    ext.setEdrDevice(device);
                }
                XLog.i(TAG, "-getDevicePrivateMsgForSppUpdate- isEnterLowPower : " + isEnterLowPower);
                connectionManager.getConnectManager().notifyPowerMode(ext, isEnterLowPower);
                connectionManager.sendCommand(ext, connectionManager.createCommand(ext, 10, null), 2000, sppMandatoryCallback);
            } else {
                XLog.w(TAG, "getDevicePrivateMsgForSppUpdate ->>>> spp response error  " + dataResponse);
                BaseError baseError = new BaseError(3, 12292, "getDeviceRunInfoForSppUpgrade response is error.");
                notifyConnectFailed(ext, baseError);
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt ext, BaseError error) {
            XLog.w(TAG, "-getDevicePrivateMsgForSppUpdate- spp error : " + error);
            // send cmd failed
            BaseError baseError = new BaseError(3, 12290, "send cmd failed.");
            notifyConnectFailed(ext, baseError);
        }
    };


    /**
     * True from the moment a 512-byte MTU request is posted until onBleDataBlockChanged or the
     * timeout stage consumes it; every status other than 1 resets it.
     */
    public boolean isChangeMtu = false;
    /**
     * Set when an MTU result arrives. If that happens before ChangeMtuRunnable runs, the runnable
     * skips its own request and starts authentication at once.
     */
    public boolean isMtuNotify = false;


    /**
     * Payload bytes per characteristic write, held once per manager rather than per device.
     * onMtuChanged sets it to mtu − 3, and a failed link or an MTU timeout puts it back to 20.
     */
    public int writeBlockSize = 20;
    /**
     * The MTU task currently queued on the main handler, or null; scheduleChangeMtu and
     * cancelChangeMtu keep at most one queued.
     */
    public ChangeMtuRunnable changeMtuTask;

    public BluetoothEngine2 connectionManager;

    /**
     * Registers eventListener with the engine; finalize is the only place that removes it.
     */
    public BluetoothBleManager(@NonNull BluetoothEngine2 manager) {
        connectionManager = manager;
        manager.addBluetoothEventListener(eventListener);
    }

    /**
     * Starts a connection unless one is already in progress or the device is already connecting,
     * connected or ready; in those cases the current status is reported again. Fast-pair devices
     * go straight to GATT. Devices marked connectWithPair are first bonded over LE when they are
     * unpaired, not bonding and not one of the listed models; the GATT connection then follows
     * from onBondStatus.
     */
    public void connectBleDevice(BluetoothDeviceInfo deviceInfo) {

        if (deviceInfo == null) {
            XLog.w(TAG, "-connectBleDevice- connect to ble device is null");
            return;
        }

        XLog.w(TAG, "-connectBleDevice- connect to ble device : " + deviceInfo.getName2());

        // Running scans are stopped before connecting.
        if (connectionManager.getScanManager().isScanning()) {
            connectionManager.getScanManager().stopAllScans();
        }

        if (connectingDevice != null) {
            XLog.w(TAG, "-other device:" + connectingDevice + " is already connecting now.busy");

            // While another device is connecting, status 1 is re-sent for that other device and
            // this request is dropped, not queued.
            notifyBleConnectStatus(connectingDevice, 1);
            return;
        }

        if (deviceInfo.getBleStatus() == 1) {
            XLog.w(TAG, "-current device already on connecting status");
            // already start
            notifyBleConnectStatus(deviceInfo, 1);
            return;
        }

        if (deviceInfo.getBleStatus() == 2) {
            XLog.w(TAG, "-current device already connected");
            // already connected
            notifyBleConnectStatus(deviceInfo, 2);
            return;
        }

        if (deviceInfo.getBleStatus() == 4) {
            XLog.w(TAG, "-current device already connected OK");
            // already connected ok
            notifyBleConnectStatus(deviceInfo, 4);
            return;
        }

        // The busy marker is set before any asynchronous step so that bond and connection events
        // for this address match it.
        connectingDevice = deviceInfo;

        if (deviceInfo.isFastPair()) {
            connectBluetoothGatt(deviceInfo);
        } else {
            if (deviceInfo.isConnectWithPair()) {
                //Ble配对
                boolean isPairedOtherDev = connectionManager.getPairManager().isBonding(deviceInfo.getBleDevice());
                boolean isPaired = connectionManager.getPairManager().isPaired(deviceInfo.getBleDevice());
                XLog.i(TAG, "-connectBleDevice-  isPaired..." + isPaired);

                //未配对过
                if (!isPaired && !isPairedOtherDev &&
                        !CommonUtil.isN76(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isN74(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isN77S(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isN79(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isN75(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isO71(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isO73(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isO76(deviceInfo.getVendorId(), deviceInfo.getProductId()) &&
                        !CommonUtil.isO77(deviceInfo.getVendorId(), deviceInfo.getProductId())) {
                    boolean isStartBond = connectionManager.getPairManager().createBond(deviceInfo.getBleDevice(), BluetoothDevice.TRANSPORT_LE);
                    XLog.i(TAG, "-connectBleDevice-  isStartBond..." + isStartBond);
                    // If createBond cannot start, the code falls through to a plain GATT
                    // connection without bonding.
                    if (isStartBond) {
                        bondFailedCount = 0;
                        bondStartTime = Calendar.getInstance().getTimeInMillis();
                        // authStage 0 restarts authentication; onBondStatus reads the auth stage
                        // once the bond completes.
                        deviceInfo.setAuthStage(0);           //初始化认证
                        return;
                    }
                }
            }
            connectBluetoothGatt(deviceInfo);
        }
    }

    /**
     * Sub-code 8201, raised in this class by the connect-type-1 checks in
     * bleConnectedRunInfoCallback, sets failure reason 1033; every other error sets 771. The
     * device is disconnected on all channels before the error is reported.
     */
    public final void notifyConnectFailed(BluetoothDeviceExt deviceExt, BaseError error) {
        if (error.getSubCode() != 8201) {
            deviceExt.setFailedReason(771);
        } else {
            deviceExt.setFailedReason(1033);
        }
        connectionManager.disconnectDeviceFully(deviceExt);
        connectionManager.getConnectManager().notifyError(deviceExt, error);
    }

    /**
     * 连接ble设备
     *
     * @param deviceInfo 要连接的设备
     */
    public final void connectBluetoothGatt(BluetoothDeviceInfo deviceInfo) {
        // Stale handles are closed under the lock before connectGatt opens a new one. A returned
        // handle only means the attempt started; progress arrives in
        // gattCallback.onConnectionStateChange.
        XLog.d(TAG, "-connectBluetoothGatt- start gatt connect.");
        BluetoothDevice device = deviceInfo.getBleDevice();
        // Without a BLE device the failure goes to connectingDevice with reason 774, not to
        // deviceInfo, and nothing is reported when no attempt is in progress.
        if (device == null) {
            XLog.e(TAG, "-connectBluetoothGatt- device is null");
            if (connectingDevice != null) {
                connectingDevice.setFailedReason(774);
                notifyBleConnectStatus(connectingDevice, 5);
            }
            return;
        }

        // The same lock guards writeDataToBleDevice, so the old handle is not closed in the middle
        // of a write. After closing it the thread sleeps 500 ms. Exceptions while closing are
        // logged and the connection still proceeds.
        synchronized (this) {
            //可能不是DISCONNECTED,先关闭
            try {
                if (deviceInfo.getGatt() != null) {
                    deviceInfo.getGatt().disconnect();
                    deviceInfo.getGatt().close();
                    deviceInfo.setGatt(null);
                    SystemClock.sleep(500);

                    XLog.w(TAG, "connectBluetoothGatt  close old gatt");
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "connectBluetoothGatt  close gatt exception:" + e.toString());
            }
        }

        BluetoothGatt mainBluetoothGatt = null;
        int failedReason;
        XLog.i(TAG, "-connectBluetoothGatt- " + deviceInfo.getBleDevice().getAddress());
        try {
            // autoConnect false asks for a direct connection attempt, and TRANSPORT_LE forces the
            // LE transport on dual-mode devices. Reason 267 is kept if connectGatt returns null; a
            // NullPointerException from the platform call gives 268 instead.
            mainBluetoothGatt = device.connectGatt(CommonUtil.getMainContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            failedReason = 267;
        } catch (NullPointerException e) {
            XLog.e(TAG, "Current Platform Error");
            failedReason = 268;
        }

        // A null handle fails the attempt with status 5, which also clears connectingDevice.
        if (mainBluetoothGatt == null) {
            XLog.e(TAG, "-connectBluetoothGatt- bluetoothGatt is null.connect failed");
            deviceInfo.setFailedReason(failedReason);
            notifyBleConnectStatus(deviceInfo, 5);
        } else {
            synchronized (this) {
                deviceInfo.setGatt(mainBluetoothGatt);
            }
            XLog.i(TAG, "connectBluetoothGatt  success update gatt");
        }
    }

    /**
     * 断开设备
     *
     * @param deviceInfo 要断开的设备
     */
    public int disconnectBleDevice(BluetoothDeviceInfo deviceInfo) {
        // Closes and forgets the GATT handle, then reports status 0 so the connect manager learns
        // of the disconnect and connectingDevice and the MTU flags are reset. Returns 8193 when
        // there is no handle and 0 otherwise, including when an exception was caught.
        XLog.w(TAG, "disconnectBleDevice" + " threadName" + Thread.currentThread().getName() + "Scan Mode:" + connectionManager.getScanState());

        try {
            int status = 0;

            BluetoothGatt bluetoothGatt = deviceInfo.getGatt();
            if (bluetoothGatt == null) {
                return 8193;
            }

            XLog.w(TAG, "ble ConnectionStateChange: close gatt 3:" + Thread.currentThread().getName());
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            deviceInfo.setGatt(null);

            // The failure reason set by the caller before this call stays on deviceInfo and goes
            // along with the status 0 report.
            notifyBleConnectStatus(deviceInfo, status);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "ble ConnectionStateChange ", e);
        }
        return 0;
    }

    /**
     * Same teardown as disconnectBleDevice, except that the resets notifyBleConnectStatus would do
     * are done here directly and nothing is sent to the connect manager. commWayChangeCallback
     * uses it when it hands the device over to SPP.
     */
    public int disconnectBleDeviceWithoutNotify(BluetoothDeviceInfo deviceInfo) {
        String tag = "disconnectBleDevice_withoutNotifyStatus";
        XLog.w(TAG, tag);
        try {
            BluetoothGatt bluetoothGatt = deviceInfo.getGatt();

            if (bluetoothGatt == null) {
                return 8193;
            }

            XLog.w(TAG, "ble ConnectionStateChange: close gatt 3:" + Thread.currentThread().getName());
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            deviceInfo.setGatt(null);
            deviceInfo.setBleStatus(0);
            connectingDevice = null;
            isChangeMtu = false;
            isMtuNotify = false;
            // With edrMode false, a later bond completion in onBondStatus re-enables notifications
            // instead of going straight to MTU negotiation.
            deviceInfo.setEdrMode(false);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "ble ConnectionStateChange ", e);
        }
        return 0;
    }

    /**
     * 发现服务
     *
     * @param deviceInfo 要连接的设备
     */
    public boolean discoverBleDeviceServices(BluetoothDeviceInfo deviceInfo) {
        // Called for status 2. A missing handle or a refused discoverServices reports status 5
        // with reason 267 from inside the status 2 handling; the caller then also ends the whole
        // connection through notifyConnectFailed. Success is reported later in
        // onServicesDiscovered.
        BluetoothGatt bluetoothGatt = deviceInfo.getGatt();
        if (bluetoothGatt == null) {
            XLog.e(TAG, "-discoverBleDeviceServices- no bluetoothGatt" + deviceInfo.getBleDevice());
            deviceInfo.setFailedReason(267);
            notifyBleConnectStatus(deviceInfo, 5);
            return false;
        }

        boolean ret = bluetoothGatt.discoverServices();
        if (ret == false) {
            XLog.e(TAG, "-discoverBleDeviceServices- discoverServices failed." + deviceInfo.getBleDevice());
            deviceInfo.setFailedReason(267);
            notifyBleConnectStatus(deviceInfo, 5);
        }
        XLog.i(TAG, "-discoverBleDeviceServices device:" + deviceInfo + " ret : " + ret);
        return ret;
    }


    /**
     * 激活发现到服务的特征值数据通知笃听（设备主动通知）
     *
     * @param deviceInfo     连接上的设备
     * @param serviceId      服务id
     * @param characteristic 特征值
     */
    public final boolean enableBleDeviceNotification(BluetoothDeviceInfo deviceInfo, UUID serviceId, UUID characteristic) {
        // Enabling has two steps: setCharacteristicNotification turns on local delivery, and
        // writing ENABLE_NOTIFICATION_VALUE to the UUID_CONFIG descriptor asks the device to send.
        // A true result only means the write was queued, and its outcome arrives in
        // onDescriptorWrite. Without the descriptor the method still returns true after the local
        // step.
        BluetoothGatt bluetoothGatt = deviceInfo.getGatt();
        if (bluetoothGatt == null) {
            XLog.w(TAG, "bluetooth gatt is null....");
            return false;
        }

        BluetoothGattService gattService = bluetoothGatt.getService(serviceId);
        if (gattService == null) {
            XLog.w(TAG, "bluetooth gatt service is null....");
            return false;
        }

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristic);
        if (gattCharacteristic == null) {
            XLog.w(TAG, "bluetooth characteristic is null....");
            return false;
        }
        boolean ret = bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        if (ret) {
            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(BluetoothConstant.UUID_CONFIG);
            if (descriptor != null) {
                ret = tryToWriteDescriptor(bluetoothGatt, descriptor, 0, false);
                if (!ret) {
                    XLog.w(TAG, "tryToWriteDescriptor failed....");
                }
            } else {
                XLog.w(TAG, "characteristic.getDescriptor UUID_CONFIG failed....");
            }
        } else {
            XLog.w(TAG, "setCharacteristicNotification is failed....");
        }
        XLog.w(TAG, "enableBleDeviceNotification ret : " + ret);
        return ret;
    }

    public final void enableBleNotification(BluetoothDeviceInfo deviceInfo, UUID characteristic) {
        // Always uses UUID_SERVICE. If enabling cannot even start, the link is dropped with reason
        // 267.
        if (enableBleDeviceNotification(deviceInfo, BluetoothConstant.UUID_SERVICE, characteristic) == false) {
            XLog.e(TAG, "enable ble notification failed.");
            deviceInfo.setFailedReason(267);
            disconnectBleDevice(deviceInfo);
        }
    }

    /**
     * Sets BLE status 4 with setBleStatus directly, bypassing the status 4 branch of
     * notifyBleConnectStatus, and sends command 2. The reply chooses between a mandatory-upgrade
     * path and normal operation, and each continues with command 9.
     */
    public void handleBleConnectedEvent(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            XLog.e(TAG, "-handleBleConnectedEvent- device is null.");
            return;
        }

        deviceInfo.setBleStatus(4);
        if (deviceInfo.isManualConnect()) {
            // Clearing manualConnect here pairs with the run-info callbacks, which set it back to
            // true.
            deviceInfo.setManualConnect(false);
        }

        XLog.d(TAG, "-handleBleConnectedEvent- device : " + deviceInfo);

        connectionManager.getCommandSender().sendCmdAsync(deviceInfo, connectionManager.getCommandSender().createCommand(deviceInfo, 2, null),
                2000, new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase command) {
                        // The response is taken before the status check. A null response or a
                        // non-zero status ends the connection with 12292; a send error ends it
                        // with 12290.
                        GetTargetInfoResponse targetInfo = ((GetTargetInfoCmd) command).getResponse();
                        XLog.w(TAG, "->>>> GetTargetInfoCmd >>>> targetInfo : " + targetInfo);

                        if (command.getStatus() != 0 || targetInfo == null) {
                            //* 2.get system info failed

                            XLog.e(TAG, "->>>> GetTargetInfoCmd response error  " + targetInfo);

                            BaseError baseError = new BaseError(3, 12292, "response is error.");
                            notifyConnectFailed(bluetoothDeviceExt, baseError);
                            return;
                        }

                        bluetoothDeviceExt.setTargetInfoResponse(targetInfo);
                        bluetoothDeviceExt.setColorType(targetInfo.getColorType());
                        bluetoothDeviceExt.setVendorID(targetInfo.getVendorID());
                        bluetoothDeviceExt.setProductID(targetInfo.getProductID());
                        // An optional ICustomizeCommWay stored under "rcsp.customized.comm.way"
                        // sets the channel type from the reported ids. It can also reject the
                        // device, which sets reason 773 and releases the device rather than
                        // failing it through notifyConnectFailed.
                        ICustomizeCommWay customizeCommWay = (ICustomizeCommWay) connectionManager.getConfig().getObject("rcsp.customized.comm.way");
                        if (customizeCommWay != null) {
                            int channelType = customizeCommWay.getCustomizeCommWay(targetInfo.getVendorID(), targetInfo.getProductID());

                            XLog.i(TAG, "Vid:" + targetInfo.getVendorID() + " pid:" + targetInfo.getProductID() + " SwitchChannelType to:" + channelType);
                            deviceInfo.setChannelType(channelType);
                            if (!customizeCommWay.judgeDeviceMatchAppVersion(targetInfo.getVendorID(), targetInfo.getProductID())) {
                                bluetoothDeviceExt.setFailedReason(773);
                                connectionManager.releaseDevice(bluetoothDeviceExt);
                                return;
                            }
                        }

                        XLog.i(TAG, "ChangeVid:" + targetInfo.getVendorID() + " ,pid:" + targetInfo.getProductID());
                        //判断是否有强制升级
                        boolean mandatoryUpgrade = (targetInfo.getMandatoryUpgradeFlag() == 1);
                        deviceInfo.setMandatoryUpgrade(mandatoryUpgrade);
                        deviceInfo.setAvailable(false);

                        if (mandatoryUpgrade) {
                            XLog.w(TAG, "->>>> GetTargetInfoCmd >>>> CommWay : " + (deviceInfo.isUseBleType() ? "ble" : "spp"));
                            // For a mandatory upgrade, command 9 goes to
                            // bleConnectedRunInfoCallback, or to sppUpdateInfoCallback when the
                            // device does not use the BLE type, which moves the device to SPP.
                            if (deviceInfo.isUseBleType()) {
                                connectionManager.getCommandSender().sendCmdAsync(deviceInfo, connectionManager.getCommandSender().createCommand(deviceInfo, 9, null), 2000,
                                        bleConnectedRunInfoCallback);
                            } else {
                                connectionManager.getCommandSender().sendCmdAsync(deviceInfo, connectionManager.getCommandSender().createCommand(deviceInfo, 9, null), 2000,
                                        sppUpdateInfoCallback);
                            }
                        } else {
                            /* 2.get system info OK */
                            /* get coder type.*/
                            deviceInfo.setRetryCount(targetInfo.getCodecType());

                            XLog.d(TAG, "Send notifyPhoneVirtualAddr to device");
                            /* send virtual addr to device.*/
                            connectionManager.getCommandSender().sendCmdAsync(deviceInfo, connectionManager.getCommandSender().createCommand(deviceInfo, 12, null), 2000, virtualAddrCallback);
                            /* send get device info cmd. */
                            connectionManager.getCommandSender().sendCmdAsync(deviceInfo, connectionManager.getCommandSender().createCommand(deviceInfo, 9, null), 2000, bleConnectedRunInfoCallback);
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device, BaseError baseError) {
                        XLog.w(TAG, "-GetTargetInfoCmd onErrCode- error : " + baseError);
                        BaseError error = new BaseError(3, 12290, "send cmd failed.");
                        notifyConnectFailed(device, error);
                    }
                });
    }

    /**
     * Answers command 10. On status 0 a device that uses the BLE type needs nothing more.
     * Otherwise, unless the device is waiting for an update, the SPP connection starts 2000 ms
     * later; isN76 or isO76 devices first drop the BLE link without a status report.
     */
    public CommandCallback commWayChangeCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt ext, CommandBase command) {
            if (command.getStatus() == 0) {
                XLog.d(TAG, "-notifyCommWayChangeOnConnectingCallBack- commWay:" + (ext.isUseBleType() ? "ble" : "spp"));

                if (!ext.isUseBleType()) {
                    BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByExt(ext);
                    if (deviceInfo.isWaitingForUpdate()) {
                        XLog.w(TAG, "-notifyDeviceCommunicationWay- Normal Work Mode waif for connect spp.");
                    } else {
                        if (com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isN76(ext.getVendorID(), ext.getProductID()) || com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isO76(deviceInfo.getVendorId(), deviceInfo.getProductId())) {
                            //disconnect ble
                            XLog.w(TAG, "-notifyDeviceCommunicationWay- disconnect Ble link.");
                            disconnectBleDeviceWithoutNotify(deviceInfo);             //无需回调
                            // With channel status 0, a later BLE failure in
                            // onConnectionStateChange gets reason 267 instead of one of the
                            // status-specific reasons.
                            deviceInfo.setChannelStatus(0);
                        } else {
                            XLog.i(TAG, "-notifyDeviceCommunicationWay- not ON76.");
                        }

                        CommonUtil.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //connect spp
                                XLog.w(TAG, "-notifyDeviceCommunicationWay- Normal Work Mode, connect spp.");
                                connectionManager.getSppManager().connectSppDevice(deviceInfo);
                            }
                        }, 2000);
                    }
                }
            } else {
                XLog.w(TAG, "-notifyDeviceCommunicationWay- status : " + command.getStatus());
                // A non-zero status ends the connection with sub-code 12292, and failure reason
                // 771 through notifyConnectFailed.
                BaseError baseError = new BaseError(3, 12292, "notifyCommWayChangeOnConnecting response is error.");
                notifyConnectFailed(ext, baseError);
            }

        }

        @Override
        public void onErrCode(BluetoothDeviceExt ext, BaseError error) {
            XLog.w(TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
            // send cmd failed
            BaseError baseError = new BaseError(3, 12290, "send cmd failed.");
            notifyConnectFailed(ext, baseError);
        }
    };


    /**
     * Answers command 6, which is sent when the phone's classic profile is disconnected. Status 0
     * waits 1000 ms and, if the device still uses the BLE type, lets the engine prepare it. A
     * refusal is reported as BaseError(2, 8199) and ends the connection.
     */
    public CommandCallback reconnectEdrCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt ext, CommandBase command) {
            XLog.d(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- status : " + command.getStatus());
            if (command.getStatus() == 0) {
                // reconnect edr
                CommonUtil.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ext.isUseBleType()) {
                            // connect Edr Device
                            XLog.i(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- connectEdrDevice");
                            connectionManager.prepareDevice(ext);
                        }
                    }
                }, 1000);
            } else {
                XLog.e(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- response failed. status : " + command.getStatus());
                BaseError baseError = new BaseError(2, 8199, "classic bluetooth is connected..");
                notifyConnectFailed(ext, baseError);
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt ext, BaseError error) {
            XLog.w(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- error : " + error);
            BaseError baseError = new BaseError(3, 12290, "send wakeup cmd failed.");
            notifyConnectFailed(ext, baseError);
        }
    };


    /**
     * Answers command 9 once the link is ready and decides how the connection continues. BLE-only
     * devices and mandatory BLE upgrades are reported ready at once. Other devices are checked
     * against the phone's classic connection and virtual address, and stale records left by a
     * changed BLE address are removed. The EDR status and power mode then choose between reporting
     * ready, reconnecting or waking the classic side, and preparing the device.
     */
    public CommandCallback bleConnectedRunInfoCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
            XLog.w(TAG, "-getDeviceRunInfoOnBleConnectedCallBack onCommandResponse- deviceExt" + deviceExt);

            CommonResponse dataResponse = null;
            String reportEdrAddr = null, reportBleAddr = null;
            int edrStatus = 0, isEnterLowPower = 0;
            boolean twsMaster = false;
            byte[] deviceVirtualAddress = null;
            int status = -1;
            // The S18-compatible branch reads neither a virtual address nor a TWS flag, so for
            // those devices deviceVirtualAddress stays null and twsMaster stays false.
            if (ThirdPartyVendor.checkS18Compatibility(deviceExt.getVendorID(), deviceExt.getProductID())) {
                DevicePrivateDataCmd data = (DevicePrivateDataCmd) command;
                status = data.getStatus();
                DevicePrivateDataResponse response = data.getResponse();
                dataResponse = response;
                reportEdrAddr = response.getEdrAddr();
                reportBleAddr = response.getBleAddr();
                edrStatus = response.getEdrStatus();
                isEnterLowPower = response.getPowerMode();
            } else {
                GetDeviceRunInfoCmd data = (GetDeviceRunInfoCmd) command;
                status = data.getStatus();
                GetDeviceRunInfoResponse response = data.getResponse();
                reportEdrAddr = response.getEdrAddr();
                reportBleAddr = response.getBleAddr();
                edrStatus = response.getEdrStatus();
                isEnterLowPower = response.getPowerMode();
                deviceVirtualAddress = response.getDeviceVirtualAddress();
                dataResponse = data.getResponse();
                twsMaster = (response.getTwsMaster2slave() == 1);
            }
            XLog.w(TAG, "-getDeviceRunInfoOnBleConnectedCallBack onCommandResponse- " +
                    "reportEdrAddr" + reportEdrAddr + "reportBleAddr=" + reportBleAddr);

            BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByExt(deviceExt);

            if (!deviceInfo.isManualConnect()) {
                deviceInfo.setManualConnect(true);
            }
            // hopeConnectAddress holds the BLE address before any update below and is used only in
            // the error log.
            String hopeConnectAddress = deviceExt.getBleAddress();

            // An empty EDR address means there is no classic side. The reported addresses are
            // stored, the power mode is reported and the device is reported ready with status 4,
            // and none of the later checks run.
            if (TextUtils.isEmpty(reportEdrAddr)) {

                XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- invalid edr address." +
                        "Should be SingleBleModule Device");
                deviceExt.setBleAddress(reportBleAddr);
                deviceExt.setEdrAddress(reportEdrAddr);

                connectionManager.getConnectManager().notifyPowerMode(deviceExt, isEnterLowPower);
                connectionManager.getConnectManager().handleConnection(deviceExt, 4);
                return;
            }

            if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && !reportEdrAddr.equals(reportBleAddr)) {
                XLog.e(TAG, "getDeviceRunInfoOnBleConnectedCallBack:device report wrong address:" + deviceExt);
            }

            // When the adapter returns no device for the reported EDR address, the connection ends
            // with sub-code 8193.
            BluetoothDevice edrDevice = connectionManager.getConnectManager().getRemoteDevice(reportEdrAddr);
            if (edrDevice == null) {
                BaseError baseError = new BaseError(-1, 8193, "getRemoteDevice failed");
                notifyConnectFailed(deviceExt, baseError);
                return;
            }

            BluetoothDeviceInfo currentDevice = connectionManager.getDeviceManager().findByExt(deviceExt);
            XLog.w(TAG, "-currentDevice- " + currentDevice);

            // A mandatory upgrade over BLE needs only the EDR address, so it is reported ready
            // before the status, BLE-address and virtual-address checks below.
            if (currentDevice != null && currentDevice.isMandatoryUpgrade() && currentDevice.isUseBleType()) {
                deviceExt.setEdrAddress(reportEdrAddr);
                deviceExt.setEdrDevice(edrDevice);
                connectionManager.getConnectManager().handleConnection(deviceExt, 4);

                return;
            }

            // Past this check currentDevice is non-null, and the response has status 0 and a BLE
            // address.
            if (dataResponse == null || status != 0 || TextUtils.isEmpty(reportBleAddr) || currentDevice == null) {
                XLog.w(TAG, "RunInfoOnBleConnectedCallBack ->>>> device ble address:" + hopeConnectAddress + " response error  " + dataResponse);
                BaseError baseError = new BaseError(3, 12292, "RunInfoOnBleConnectedCallBack response is error.");
                notifyConnectFailed(deviceExt, baseError);
                return;
            }

            XLog.d(TAG, "-RunInfoOnBleConnectedCallBack- dataResponse : " + dataResponse + "\n isUseBle : " + (deviceExt.isUseBleType() ? "ble" : "spp"));

            // For connect type 1, two checks must pass, and each failure uses sub-code 8201, which
            // becomes failure reason 1033. When hasClassicDevice is true, isSystemConnected must
            // hold for this EDR device, and the stored virtual address must match the reported
            // one.
            if ((deviceExt.getConnectType() == 1)) {
                boolean systemConnectSupportPair = connectionManager.getConnectManager().hasClassicDevice();
                if (systemConnectSupportPair) {
                    boolean edrSystemIsConnectedDirectly = connectionManager.getConnectManager().isSystemConnected(edrDevice);
                    if (!edrSystemIsConnectedDirectly) {
                        XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- try connect ble device's edr is not match system edr connection");
                        BaseError baseError = new BaseError(2, 8201, "Try connect ble stop");
                        notifyConnectFailed(deviceExt, baseError);
                        return;
                    }
                }
                byte[] systemDeviceVirtualAddress = connectionManager.getConnectManager().loadDeviceVirtualAddress(reportBleAddr);
                // Passes when either address is missing or both arrays are equal. Example:
                // reported A with stored null passes, reported A with stored A passes, and
                // reported A with stored B fails.
                boolean result = (!(systemDeviceVirtualAddress != null && deviceVirtualAddress != null) || (Arrays.equals(deviceVirtualAddress, systemDeviceVirtualAddress)));
                if (!result) {
                    XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- try connect device's VirtualAddress is not match system VirtualAddress");
                    BaseError baseError = new BaseError(2, 8201, "Try connect ble stop");
                    notifyConnectFailed(deviceExt, baseError);
                    return;
                }
            }

            // A record found by the EDR device but holding another BLE address means the device's
            // BLE address changed. The listed models keep both records. For all others, the EDR
            // device is unpaired when it is paired but not profile-connected, the old record is
            // removed, and removeOldDevice delays prepareDevice below by 1000 ms.
            BluetoothDeviceInfo oldDevice = connectionManager.getDeviceManager().findByDevice(edrDevice);
            XLog.w(TAG, "-checkOldDevice- " + oldDevice);
            boolean removeOldDevice = false;

            if (oldDevice != null && !currentDevice.getBleAddress().equals(oldDevice.getBleAddress())) {
                if (CommonUtil.isN76(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isN74(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isN77S(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isN79(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isN75(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isO71(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isO73(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isO76(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isO77(deviceExt.getVendorID(), deviceExt.getProductID()) ||
                        CommonUtil.isFindDevice(deviceExt.getVendorID(), deviceExt.getProductID())
                ) {
                    XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- ble addr changed...");
                } else {
                    CommonUtil.printID(deviceExt.getVendorID(), deviceExt.getProductID());
                    // the ble address of the device has changed, drop the old device info
                    boolean isPairedOtherDev = connectionManager.getPairManager().isPaired(edrDevice);

                    if (isPairedOtherDev && connectionManager.getEdrManager().getProfileConnectionState(edrDevice) != BluetoothProfile.STATE_CONNECTED) {
                        //unpair edr when changed ble address if device cd not paired with mobile
                        XLog.i(TAG, "-RunInfoOnBleConnectedCallBack- unPair device...");
                        connectionManager.getPairManager().unPair(edrDevice);
                    }

                    XLog.i(TAG, "- ble address changeed.remove old device:" + oldDevice);
                    connectionManager.getDeviceManager().removeDevice(oldDevice);
                    removeOldDevice = true;
                }
            }


            // Fast-pair devices keep the BLE address they were connected with.
            if (!deviceExt.isFastPair()) {
                deviceExt.setBleAddress(reportBleAddr);
            }
            deviceExt.setEdrAddress(reportEdrAddr);
            deviceExt.setEdrDevice(edrDevice);
            if (deviceVirtualAddress != null) {
                deviceExt.setDeviceVirtualAddress(deviceVirtualAddress);
            }

            // The EDR name is copied only when the EDR device is of classic or dual-mode type.
            if (edrDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || edrDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                deviceExt.setEdrName(edrDevice.getName());
            }

            deviceExt.setPowerMode(isEnterLowPower);

            XLog.d(TAG, "-RunInfoOnBleConnectedCallBack- power mode : " + isEnterLowPower);
            connectionManager.getConnectManager().notifyPowerMode(deviceExt, isEnterLowPower);
            // setUpgrading receives the twsMaster flag. When twsMaster is true, prepareDevice is
            // skipped in the normal power branch below.
            currentDevice.setUpgrading(twsMaster);

            // When the device reports edrStatus 1, the phone's profile state for the EDR device
            // chooses the path. Connected sends command 10, records the classic connection and
            // reports ready for BLE-type devices. Disconnected sends command 10 and then command 6
            // to reconnect. Any other state fails with sub-code 4103.
            if (edrStatus == 1) {
                int ret = connectionManager.getEdrManager().getProfileConnectionState(edrDevice);
                XLog.d(TAG, "-RunInfoOnBleConnectedCallBack- || -isConnectedByProfile- >>>>  result : " + ret);

                switch (ret) {
                    case BluetoothProfile.STATE_CONNECTED:
                        connectionManager.sendCommand(deviceExt, connectionManager.createCommand(deviceExt, 10, null), 2000, commWayChangeCallback);
                        connectionManager.getEdrManager().handleClassicStatus(connectionManager.getDeviceManager().findByExt(deviceExt), BluetoothProfile.STATE_CONNECTED);
                        if (deviceExt.isUseBleType()) {
                            connectionManager.getConnectManager().handleConnection(deviceExt, 4);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- disconnectClassicBluetoothDeviceAndReconnect.");
                        connectionManager.sendCommand(deviceExt, connectionManager.createCommand(deviceExt, 10, null), 2000, commWayChangeCallback);
                        connectionManager.sendCommand(deviceExt, connectionManager.createCommand(deviceExt, 6, null), 2000, reconnectEdrCallback);
                        break;
                    default:
                        XLog.w(TAG, "-RunInfoOnBleConnectedCallBack- this case don't handler.");
                        BaseError baseError = new BaseError(1, 4103, "A2DP not init.");
                        notifyConnectFailed(deviceExt, baseError);
                        break;
                }

            } else {
                // A power mode of 1 keeps the device on BLE: BLE-type devices are reported ready,
                // and others get command 11 through wakeupClassicBluetooth. Any other power mode
                // sends command 10 and, for BLE-type devices with twsMaster false, prepares the
                // device, 1000 ms later when an old record was just removed.
                if (isEnterLowPower == 1) {
                    // connect ble only.
                    if (deviceExt.isUseBleType()) {
                        connectionManager.getConnectManager().handleConnection(deviceExt, 4);
                    } else {
                        wakeupClassicBluetooth(deviceExt);
                    }
                } else {
                    connectionManager.sendCommand(deviceExt, connectionManager.createCommand(deviceExt, 10, null), 2000, commWayChangeCallback);
                    if (deviceExt.isUseBleType() && !twsMaster) {
                        if (removeOldDevice) {
                            CommonUtil.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectionManager.prepareDevice(deviceExt);
                                }
                            }, 1000);
                        } else {
                            connectionManager.prepareDevice(deviceExt);
                        }
                    }
                }
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt ext, BaseError error) {
            XLog.w(TAG, "-onErrCode- error : " + error);
            // A send error ends the connection with sub-code 12290.
            notifyConnectFailed(ext, new BaseError(3, 12290, "send cmd failed."));
        }
    };

    /**
     * 是否正在连接ble
     */
    public boolean isBleConnecting() {
        XLog.i(TAG, "-isBleConnecting- mConnectingBleDevice : " + connectingDevice);
        // True from connectBleDevice until any status other than 1 is reported or another path
        // clears connectingDevice.
        return connectingDevice != null;
    }


    /**
     * 通知ble的连接结果
     *
     * @param deviceInfo
     * @param status 0:未连接 1：连接中 2：已连接 4：连接就绪
     */
    public final void notifyBleConnectStatus(BluetoothDeviceInfo deviceInfo, int status) {
        // The status is stored first, and any status other than 1 clears connectingDevice even
        // when the report is skipped afterwards. While SPP is connected (2) or ready (4), the BLE
        // event is dropped with reason 0. During an SPP upgrade of this same device, a status 0 is
        // dropped too.
        if (deviceInfo == null) {
            XLog.e(TAG, "-onBleConnection- device is null.");
            return;
        }

        deviceInfo.setBleStatus(status);
        if (status != 1) {
            connectingDevice = null;
        }
        XLog.i(TAG, "notifyBleConnectStatus status : " + status +
                " , mConnectingDevice : " + connectingDevice +
                " , device : " + deviceInfo);
        //如果ble连接中了SPP,则过滤掉ble连接
        if ((deviceInfo.getSppStatus() == 2 || deviceInfo.getSppStatus() == 4)) {
            //spp 已经连接
            XLog.i(TAG, "-onBleConnection- connect spp, skip ble handler");
            deviceInfo.setFailedReason(0);
            if (status != 1) {
                connectionManager.getBluetoothAuth().stopAuthBleDevice(deviceInfo);
            }
            return;
        }

        if ((connectionManager.getSppManager().isUpgrading()) && (connectionManager.getSppManager().getCurrentConnectingDevice()).equals(deviceInfo) && status == 0) {
            XLog.w(TAG, "====Not Process JieLi report Gatt DIS when Upgrade");
            deviceInfo.setFailedReason(0);
            return;
        }

        // Every status other than 1 resets the MTU flags, so the next connection negotiates its
        // MTU from scratch.
        if (status != 1) {
            isChangeMtu = false;
            isMtuNotify = false;
        }

        switch (status) {
            // Statuses 0 and 5 clear edrMode. A device using the BLE type always forwards the
            // status; any other device forwards it only while its SPP status is 0.
            case 0:
            case 5:
                XLog.i(TAG, "Priority : " + (deviceInfo.isUseBleType() ? "ble" : "spp") + " , getSppConnectingDevice : " + connectionManager.getSppManager().getCurrentConnectingDevice());

                deviceInfo.setEdrMode(false);
                if (deviceInfo.isUseBleType()) {
                    connectionManager.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), status);
                } else {
                    if (deviceInfo.getSppStatus() == 0) {
                        connectionManager.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), status);
                    }
                }
                // if use spp, no need to notify
                break;
            case 2:
                XLog.i(TAG, "-onBleConnection- CONNECTION_CONNECTED");
                // Status 2 starts service discovery. If discovery cannot start, the status 5
                // report from discoverBleDeviceServices is followed by a full disconnect with
                // BaseError(2, 8193).
                if (discoverBleDeviceServices(deviceInfo) == false) {
                    XLog.w(TAG, "-onBleConnection- -discoverBleDeviceServices- ret is failed.");
                    BaseError msg = new BaseError(2, 8193, "Connect ble failed.");
                    notifyConnectFailed(deviceInfo.getDeviceExt(), msg);
                }
                break;
            case 1:
                // Status 1 only forwards the connecting state; connectingDevice stays set.
                connectionManager.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), 1);
                break;
            case 4:
                XLog.w(TAG, "-onBleConnection- CONNECTION_OK ");
                // Ready sets connectWithPair, so later connectBleDevice calls for this device
                // check bonding before GATT. handleBleConnectedEvent sets status 4 directly and
                // does not pass through here.
                deviceInfo.setConnectWithPair(true);                          //标记为配对过的
                break;
        }
    }

    /**
     * 数据包大小变化回调
     *
     * @param blockSize
     */
    public void onBleDataBlockChanged(BluetoothDeviceInfo bleDevice, int blockSize, int status) {
        XLog.d(TAG, "-onBleDataBlockChanged- device : " + (bleDevice == null ? "null" : bleDevice.getName2())
                + ", block : " + blockSize +
                ", status : " + status +
                " ,isChangeMtu :" + isChangeMtu
        );
        // Records that an MTU result arrived. If ChangeMtuRunnable already posted a request, the
        // pending flag is consumed, the timeout task is cancelled and authentication starts.
        // Otherwise isMtuNotify stays true, and the runnable later skips its request and starts
        // authentication itself.
        if (!isMtuNotify) {
            isMtuNotify = true;
        }
        if (isChangeMtu) {
            isChangeMtu = false;
            cancelChangeMtu();
            XLog.d(TAG, "-onBleDataBlockChanged- handleBleConnectedEvent");
            processPendingData(bleDevice);
        }
    }

    /**
     * 处理ble的数据交互回调
     *
     * @param device    哪个ble设备
     * @param serviceId 哪个服务
     * @param character 哪个特征值
     * @param recData   传递的数据
     */
    public void onBleDataNotification(BluetoothDevice device, UUID serviceId, UUID character, byte[] recData) {
        if (device == null) {
            XLog.e(TAG, "-onBleDataNotification- callback device is null. not allow....");
            return;
        }

        if (recData == null) {
            XLog.e(TAG, "-onBleDataNotification- data is null. not allow....");
            return;
        }
        // An unknown device's data is dropped, and the list of connected devices is logged to help
        // trace the mismatch.
        BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByDevice(device);
        if (deviceInfo == null) {
            XLog.e(TAG, "onBleDataNotification get device(" + device.getAddress() + ")From list Failed.");
            connectionManager.getDeviceManager().logConnectedDevices();
            return;
        }

        // Only the two notification characteristics carry protocol data; notifications from any
        // other characteristic are ignored.
        if (BluetoothConstant.UUID_NOTIFICATION.equals(character) || BluetoothConstant.UUID_NOTIFICATION_ANBEI.equals(character)) {

            String xxxx = CHexConver.byte2HexStr(recData, recData.length);
            XLog.i(TAG, "BLE_RCV::data:[" + xxxx + "](" + recData.length + " Bytes)");

            // 处理数据解析
            if (deviceInfo.getSppStatus() == 2 || deviceInfo.getSppStatus() == 4
                    || deviceInfo.getSppStatus() == 1) {
                // While SPP is connecting (1), connected (2) or ready (4), BLE data is dropped.
                XLog.w(TAG, "device spp is connected or Connecting. skip ble data." + deviceInfo);
                return;
            }

            //* check auth. auth failed, return.
            boolean authResult = connectionManager.getBluetoothAuth().isDeviceReady(deviceInfo);
            // Until the device is authenticated, every notification goes to the auth handler and
            // none reaches the parser.
            if (authResult == false) {
                connectionManager.getBluetoothAuth().handleAuthData(deviceInfo, recData);
                return;
            }

            // Authenticated data is wrapped as a type-1 packet and handed to a BleDataParser
            // created lazily per device. onConnection releases the parser on disconnect, so its
            // multi-packet state covers only the current link.
            BleDataPacket bleDataPacket = new BleDataPacket();
            bleDataPacket.setType(1);
            bleDataPacket.setData(recData);

            BleDataParser callback = deviceInfo.getCallback();
            if (null == callback) {
                callback = new BleDataParser(connectionManager, deviceInfo);
                deviceInfo.setCallback(callback);
            }
            callback.parse(bleDataPacket);
        }
    }


    /**
     * 处理ble的服务通道是否允许接收到的笃听
     *
     * @param device      处理的设备
     * @param serviceId   服务id
     * @param characterId 特征值
     * @param bEnabled    是否允许
     */
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceId, final UUID characterId, boolean bEnabled) {
        // Called from onDescriptorWrite. A failure is retried on the main handler up to
        // MAX_RETRY_COUNT times, after which the link is dropped with reason 267. Success on a
        // notification characteristic sets edrMode, cancels a waiting update where that no longer
        // applies, and moves on to bonding or MTU negotiation.
        XLog.d(TAG, "-onBleNotificationStatus- serviceUuid :" + serviceId + ", characteristicUuid : " + characterId + " ,bEnabled : " + bEnabled);

        BluetoothDeviceInfo deviceInfo = connectionManager.getDeviceManager().findByDevice(device);
        if (deviceInfo == null) {
            XLog.e(TAG, "onBleNotificationStatus get device From list Failed.");
            return;
        }

        if (bEnabled == false) {
            //重试
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Post-increment: counts 0 and 1 retry, while count 2 gives up and resets the
                    // counter to 0.
                    if (notifyRetryCount++ < MAX_RETRY_COUNT) {
                        enableBleNotification(deviceInfo, characterId);
                    } else {
                        XLog.e(TAG, "retry enable ble notification times over.");
                        notifyRetryCount = 0;
                        deviceInfo.setFailedReason(267);
                        disconnectBleDevice(deviceInfo);
                    }
                }
            });
            return;
        }

        boolean isNeedOTA = false;
        boolean isCheckIsReConnectDevice = false;
        if (BluetoothConstant.UUID_NOTIFICATION.equals(characterId) || BluetoothConstant.UUID_NOTIFICATION_ANBEI.equals(characterId)) {
            deviceInfo.setEdrMode(true);
            isNeedOTA = deviceInfo.isWaitingForUpdate();
            boolean isMandatoryUpgrade = deviceInfo.isMandatoryUpgrade();
            isCheckIsReConnectDevice = connectionManager.getUpdateManager().isReconnectDevice(deviceInfo);
            XLog.i(TAG, "---isNeedOTA-- : " + isNeedOTA +
                    " ,isCheckIsReConnectDevice : " + isCheckIsReConnectDevice);
            // A device waiting for an update that is neither a mandatory upgrade nor a reconnect
            // device is told, through error 255, that the wait is cancelled.
            if (!isMandatoryUpgrade && isNeedOTA && !isCheckIsReConnectDevice) {
                connectionManager.getConnectManager().notifyError(deviceInfo.getDeviceExt(), new BaseError(0, 255, "cancel waiting for update progress."));
            }

            //fast pair快速配对模式,直接
            if (deviceInfo.isFastPair()) {
                // Fast-pair devices skip bonding and go straight to MTU negotiation.
                scheduleChangeMtu(deviceInfo);
                return;
            } else {
                //if normal work mode, execute normal.
                boolean isPairedOtherDev = connectionManager.getPairManager().isBonding(deviceInfo.getBleDevice());
                boolean isPaired = connectionManager.getPairManager().isPaired(deviceInfo.getBleDevice());
                XLog.i(TAG, "-connectBleDevice-  isPaired..." + isPaired);

                //未配对过
                if (!isPaired && !isPairedOtherDev && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isN76(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isN74(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isN77S(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isN79(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isN75(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isO71(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isO73(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isO76(deviceInfo.getVendorId(), deviceInfo.getProductId())
                        && !com.xiaomi.aivsbluetoothsdk.utils.CommonUtil.isO77(deviceInfo.getVendorId(), deviceInfo.getProductId())
                ) {
                    // Same bonding rule as in connectBleDevice. A started bond returns here, and
                    // onBondStatus continues with scheduleChangeMtu on BOND_BONDED because the
                    // handle exists and edrMode is now true. If bonding is not needed or cannot
                    // start, MTU negotiation starts right away.
                    boolean isStartBond = connectionManager.getPairManager().createBond(deviceInfo.getBleDevice(), BluetoothDevice.TRANSPORT_LE);
                    XLog.i(TAG, "-connectBleDevice-  isStartBond..." + isStartBond);
                    if (isStartBond) {
                        bondFailedCount = 0;
                        bondStartTime = Calendar.getInstance().getTimeInMillis();
                        deviceInfo.setAuthStage(0);           //初始化认证
                        return;
                    }
                }
                scheduleChangeMtu(deviceInfo);
                return;
            }
        }
    }


    /**
     * 设置发送包大小
     *
     * @param bleDevice 要设置包大小的设备
     * @param blockSize 要设置的包大小
     * @return 结果
     */
    public int setBleDataBlockSize(BluetoothDeviceInfo bleDevice, final int blockSize) {
        // Returns 4114 without a handle. Otherwise it returns 0 as soon as requestMtu is posted,
        // before the request runs. A refused request is reported as a block change with the
        // current size and status 4115, which ends the wait in onBleDataBlockChanged as a real
        // answer would.
        final BluetoothGatt gatt = bleDevice.getGatt();
        if (gatt == null) {
            XLog.e(TAG, "setBleDataBlockSize found no gatt by device " + (bleDevice.getBleAddress() == null ? "null" : bleDevice.getBleAddress()));
            return 4114;
        }

        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                XLog.i(TAG, "setBleDataBlockSize blockSize " + blockSize);

                boolean ret = gatt.requestMtu(blockSize);
                if (ret == false) {
                    XLog.e(TAG, "setBleDataBlockSize size:" + blockSize + "failed");
                    onBleDataBlockChanged(bleDevice, writeBlockSize, 4115);
                }
            }
        });
        return 0;
    }

    /**
     * 处理当前缓存区的数据事件
     */
    public final void processPendingData(BluetoothDeviceInfo deviceInfo) {
        // Once MTU negotiation is settled, authentication of the BLE device starts, and
        // notifications are routed to the auth handler until it reports the device ready.
        connectionManager.getBluetoothAuth().startAuthBleDevice(deviceInfo);
    }

    public void scheduleChangeMtu(BluetoothDeviceInfo deviceInfo) {
        // The previous task is cancelled first so at most one is queued; the new one runs 50 ms
        // later on the main handler.
        cancelChangeMtu();
        changeMtuTask = new ChangeMtuRunnable(deviceInfo);
        CommonUtil.getMainHandler().postDelayed(changeMtuTask, 50);
    }

    public void cancelChangeMtu() {
        if (changeMtuTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(changeMtuTask);
            changeMtuTask = null;
        }

    }

    /**
     * Two-stage task. Stage 0 posts a 512-byte MTU request unless one is pending or an answer
     * already arrived; if the request is posted, the same object is requeued with stage 1 as a
     * TIMEOUT_MS timeout, which onBleDataBlockChanged cancels when the answer comes. Stage 1 means
     * no answer came in time, so 20-byte blocks are used and authentication starts.
     */
    public class ChangeMtuRunnable implements Runnable {

        public int stage = 0;
        public BluetoothDeviceInfo device;

        public ChangeMtuRunnable(BluetoothDeviceInfo deviceInfo) {
            this.device = deviceInfo;
            stage = 0;
        }

        @Override
        public void run() {
            if (device != null) {
                XLog.d(TAG, "-onBleConnection- mStage : " + stage + " ,isChangeMtu : " + isChangeMtu +
                        " , isMtuNotify : " + isMtuNotify);
                if (stage == 0) {
                    if (isMtuNotify == false && isChangeMtu == false) {
                        // 512 is requested; if granted, onMtuChanged sets 509-byte blocks.
                        int state = setBleDataBlockSize(device, 512);
                        isChangeMtu = (state == 0);
                        // The timeout is requeued through changeMtuTask, so cancelChangeMtu can
                        // still remove it.
                        if (isChangeMtu && changeMtuTask != null) {
                            stage = 1;
                            CommonUtil.getMainHandler().removeCallbacks(changeMtuTask);
                            CommonUtil.getMainHandler().postDelayed(changeMtuTask, TIMEOUT_MS);
                        }
                    }
                    XLog.d(TAG, "-ChangeMtuRunnable- isChangeMtu : " + isChangeMtu + " to 512");
                    // Authentication starts at once when the request could not be posted (no GATT
                    // handle gives 4114) or an MTU answer had already come. isMtuNotify is
                    // consumed so the next connection waits for its own answer.
                    if (!isChangeMtu || isMtuNotify) {
                        if (isMtuNotify) {
                            isMtuNotify = false;
                        }
                        processPendingData(device);
                    }
                } else {
                    XLog.w(TAG, "-ChangeMtuRunnable- time out.");
                    isChangeMtu = false;
                    writeBlockSize = 20;
                    processPendingData(device);
                }
            }
        }
    }


    /**
     * 发送数据
     *
     * @param deviceInfo 要发送的设备
     * @param serviceId  服务id
     * @param writeUUID  特征值
     * @param writeData  数据
     * @return state 0成功发送
     */
    public synchronized int writeDataToBleDevice(BluetoothDeviceInfo deviceInfo, UUID serviceId, UUID writeUUID, byte[] writeData) {
        // Splits writeData into writeBlockSize chunks and writes each to the characteristic.
        // Returns 4097 for empty data, 8193 without a handle, 4112 for a missing service or
        // characteristic, 3 when a write is refused, and 0 when all writes were queued. Example
        // with blockSize 20 and 50 bytes: blockCount is 2, so two 20-byte blocks go out from
        // offsets 0 and 20, then a 10-byte remainder from offset 40.
        if (writeData == null || writeData.length == 0) {
            XLog.w(TAG, "---> write ble Data is null");
            return 4097;
        }

        BluetoothGatt bluetoothGatt = deviceInfo.getGatt();
        if (bluetoothGatt == null) {
            XLog.w(TAG, "bluetoothGatt is null");
            return 8193;
        }

        BluetoothGattService gattService = bluetoothGatt.getService(serviceId);
        if (gattService == null) {
            XLog.w(TAG, "gattService is null");
            return 4112;
        }
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(writeUUID);
        if (characteristic == null) {
            XLog.w(TAG, "characteristic is null");
            return 4112;
        }

        int writeState = 0;
        boolean ret = true;
        int writeDataLen = writeData.length;

        int blockSize = writeBlockSize;
        // Short data gives blockCount 0. With 509-byte blocks, a 15-byte message skips the loop
        // and goes out whole as the remainder.
        int blockCount = writeDataLen / blockSize;

        // Only the first 50 bytes are logged as hex, whatever the total length.
        String hexString = CHexConver.byte2HexStr(writeData, writeDataLen <= 50 ? writeDataLen : 50);
        XLog.i(TAG, "BLE_SEND::data(" + writeDataLen + " Bytes) [" + hexString + "]");
        int writeCount = 0;
        // Each block is copied into a fresh array of exactly writeBlockSize bytes, because
        // setValue sends the whole array. The block size is read once before the loop, so an MTU
        // change during the loop does not alter it.
        while (writeCount < blockCount) {
            XLog.d(TAG, "-writeDataToBleDevice-  WRITE_DATA_BLOCK_SIZE:" + blockSize);
            int size = blockSize;

            byte[] dataBlock = new byte[size];
            System.arraycopy(writeData, writeCount * size, dataBlock, 0, size);
            characteristic.setValue(dataBlock);
            XLog.d(TAG, "-writeDataToBleDevice-  blockSize:" + size);
            ret = bluetoothGatt.writeCharacteristic(characteristic);
            if (ret == false) {
                XLog.w(TAG, "writeCharacteristic block ok count:" + blockCount + " failed");
                break;
            }
            writeCount++;
            // Because write completions are ignored, a 7 ms pause between full blocks paces the
            // queue; the remainder follows the last block without a pause.
            SystemClock.sleep(7);
        }
        // The remainder is written only if every full block was accepted. A refused block skips
        // it, and the method returns 3.
        if (ret) {
            int size = blockSize;
            if ((writeDataLen % size) != 0) {
                int noBlockSize = writeDataLen % size;
                byte[] noBlockData = new byte[noBlockSize];
                System.arraycopy(writeData, writeDataLen - noBlockSize, noBlockData, 0, noBlockSize);
                characteristic.setValue(noBlockData);
                XLog.d(TAG, "-writeDataToBleDevice-  noBlockData:" + noBlockSize);
                ret = bluetoothGatt.writeCharacteristic(characteristic);
            }

        }

        if (ret == false) {
            XLog.e(TAG, "writeCharacteristic data failed.");
            connectionManager.getDeviceManager().logConnectedDevices();
            return 3;
        }
        return writeState;
    }

    /**
     * Puts ENABLE_NOTIFICATION_VALUE into the descriptor and sends it, allowing up to 3 setValue
     * attempts and a fresh count of up to 3 writeDescriptor attempts, 50 ms apart. Example:
     * setValue fails once, and the recursive call with retryCount 1 succeeds, resets the count,
     * sets isSkipSetValue and performs the write. Back in the outer call isSkipSetValue is still
     * false, so the write is not repeated.
     */
    public final boolean tryToWriteDescriptor(BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor descriptor, int
            retryCount, boolean isSkipSetValue) {

        // retry to set value.
        boolean ret = true;
        if (isSkipSetValue == false) {
            ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            XLog.d(TAG, "..descriptor : .setValue ".concat(" ret : ").concat(ret + ""));
            if (ret == false) {
                int thisRetryCount = retryCount + 1;
                // With retryCount starting at 0, the third failure makes thisRetryCount 3 and ends
                // the attempts with false.
                if (thisRetryCount >= 3) {
                    return false;
                }
                XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : " + thisRetryCount + ", isSkipSetValue :  ".concat(isSkipSetValue + ""));
                SystemClock.sleep(50);
                // The recursive result is assigned to ret, so after a retry this call returns
                // whatever the retry achieved.
                ret = tryToWriteDescriptor(bluetoothGatt, descriptor, thisRetryCount, isSkipSetValue);
            } else {
                // After setValue succeeds, the value is not set again, and the write attempts
                // count from 0.
                retryCount = 0;
                isSkipSetValue = true;
            }
        }

        if (isSkipSetValue) {
            ret = bluetoothGatt.writeDescriptor(descriptor);
            XLog.d(TAG, "..bluetoothGatt : writeDescriptor ".concat(" ret : ").concat(ret + ""));

            if (ret == false) {
                int thisRetryCount = retryCount + 1;
                if (thisRetryCount >= 3) {
                    return false;
                }
                XLog.i(TAG, "-tryToWriteDescriptor- : retryCount : " + thisRetryCount + ", isSkipSetValue :  ".concat(isSkipSetValue + ""));
                SystemClock.sleep(50);
                // The retry passes isSkipSetValue as true, so only writeDescriptor is repeated.
                ret = tryToWriteDescriptor(bluetoothGatt, descriptor, thisRetryCount, isSkipSetValue);
            }
        }
        return ret;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        connectionManager.removeBluetoothEventListener(eventListener);
    }


    /**
     * Sends command 11. On status 0, a device that does not use the BLE type continues with
     * command 10 and commWayChangeCallback, which starts SPP, while a BLE-type device needs
     * nothing more. A non-zero status fails with BaseError(2, 12292), and a send error with 12290.
     */
    public final void wakeupClassicBluetooth(final BluetoothDeviceExt remoteDevice) {
        XLog.d(TAG, "Send WakeUpClassicBluetoothCmd to device");
        connectionManager.sendCommand(remoteDevice, connectionManager.createCommand(remoteDevice, 11, null), 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDeviceExt ext, CommandBase command) {
                XLog.d(TAG, "-wakeupClassicBluetooth- status : " + command.getStatus());
                if (command.getStatus() == 0) {
                    // connect spp/ble success
                    if (!ext.isUseBleType()) {
                        connectionManager.sendCommand(ext, connectionManager.createCommand(ext, 10, null), 2000, commWayChangeCallback);
                    }
                } else {
                    // send cmd failed
                    XLog.w(TAG, "-wakeupClassicBluetooth- response failed. status : " + command.getStatus());
                    BaseError baseError = new BaseError(2, 12292, "wakeupClassicBluetooth response is error.");
                    notifyConnectFailed(ext, baseError);
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt ext, BaseError error) {
                XLog.w(TAG, "-wakeupClassicBluetooth- onErrCode >>>>> " + error);
                // send cmd failed
                BaseError baseError = new BaseError(3, 12290, "send wakeup cmd failed.");
                notifyConnectFailed(ext, baseError);
            }
        });
    }

}
