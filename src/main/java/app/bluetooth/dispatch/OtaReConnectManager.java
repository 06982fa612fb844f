/*
 * Coordinates the reconnect of a device being put into update mode and delivers one queued command
 * once the device's waiting-for-update flag clears. connectAndWaitForUpdate sends a target-info
 * query, arms a 30-second timeout on the main handler and starts a thread that blocks on mObject
 * while that flag stays set. A status 4 connection event, a non-zero mandatory-upgrade answer,
 * releaseWaitingForUpdateLock or onUpdateFailed clears the flag and wakes the thread, which sends
 * the command only if the timeout is still pending. Disconnect events from the registered listener
 * reach checkNeedReconnect, which schedules reconnectTask; that task retries BLE or SPP connects,
 * and after three tries on a non-BLE device unpairs it and retries later. The reconnect device,
 * timeout task, wait thread and flags are shared between that thread, main-handler runnables and
 * listener callbacks.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import bluetooth.device.BluetoothDeviceInfo;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;

/**
 * OTA 等待升级设备重连的管理类 ，在重连的过程中可能会出现取消配对后重新搜索连接的情况
 */
public class OtaReConnectManager {

    /**
     * 30 * 1000 = 30000 ms after connectAndWaitForUpdate arms the timeout, the update is reported
     * failed unless the wait thread has taken the task first.
     */
    public final static long TIMEOUT_MS = 30 * 1000L;

    public BluetoothEngine2 manager;

    public static String TAG = "OtaReConnectManager";

    /**
     * Counts runs of reconnectTask while the first-reconnect flag is set; reset to 0 on reaching
     * MAX_RECONNECT_TIME and on a status 4 event for the reconnect device.
     */
    public int retryCount;

    /**
     * Non-null while a wait is in progress; connectAndWaitForUpdate ignores new requests until the
     * thread clears it on exit.
     */
    public WaitDeviceReconnectThread waitThread;

    /**
     * The wait thread sends its command only if this is still non-null when it wakes, so each path
     * that nulls it (timeout, release, failure) also drops the command.
     */
    public ReconnectTimeoutTask timeoutTask;

    /**
     * OTA 正在等待重连的设备
     */
    public BluetoothDeviceInfo reconnectDevice;

    /**
     * Set by connectAndWaitForUpdate and resetUpdateState and mirrored by setWaitingForUpdate;
     * while true, reconnectTask counts retries toward the unpair step.
     */
    public boolean firstReconnect;

    /**
     * 取消配对的蓝牙设备，收到 unBond 事件后清空
     */
    public BluetoothDeviceInfo pendingUnpairDevice;

    /**
     * Handles replies to the target-info query and to the follow-up command; only opcode 2 is
     * acted on, so a normal reply to command 231 does nothing, while any error reply ends in
     * onUpdateFailed.
     */
    public CommandCallback commandCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt targetDevice, CommandBase cmdBase) {
            if (cmdBase.getOpCode() == 2) {
                GetTargetInfoCmd targetInfoCmd = (GetTargetInfoCmd) cmdBase;
                XLog.w(TAG, "recv ... CMD_GET_TARGET_INFO :: " + targetInfoCmd);
                if (targetInfoCmd.getStatus() == 0) {
                    // A zero mandatory-upgrade flag sends command 231 to the same device with a
                    // 2000 ms timeout through this same callback; any other value releases the
                    // wait thread at once.
                    if (targetInfoCmd.getResponse().getMandatoryUpgradeFlag() == 0) {
                        XLog.w(TAG, "enter update mode... 0");
                        BluetoothDeviceInfo deviceInfo = manager.getDeviceManager().findByExt(targetDevice);
                        if (deviceInfo != null) {
                            manager.getCommandSender().sendCmdAsync(deviceInfo,
                                    manager.getCommandSender().createCommand(deviceInfo, 231, null), 2000, commandCallback);
                        } else {
                            XLog.i(TAG, "Bluetooth deivceInfo is null.");
                            onUpdateFailed();
                        }
                    } else {
                        XLog.w(TAG, "enter update mode... 1");
                        // Clearing the waiting flag makes the wait thread's loop condition false;
                        // the timeout is still pending, so the thread then sends its queued
                        // command.
                        if (hasConnectedReconnectDevice()) {
                            XLog.e(TAG, "-强制升级- >>>>> stop reconnect -----");
                            setWaitingForUpdate(false);
                            notifyWaitThread();
                        }
                    }
                } else {
                    // A non-zero status resets the whole reconnect state, as does any transport
                    // error in onErrCode.
                    XLog.i(TAG, "get target info response is failed.");
                    onUpdateFailed();
                }
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt targetDevice, BaseError err) {
            XLog.w(TAG, "mCommandCallback -onErrCode- " + err);
            onUpdateFailed();
        }
    };


    private final static int MAX_RECONNECT_TIME = 3;
    /**
     * Trace: runs 1 and 2 raise retryCount to 1 and 2 and connect; run 3 reaches 3, clears the
     * flag and the count, and for a non-BLE device unpairs and reposts itself after 3000 ms; that
     * next run sees the flag cleared and connects if the device is still waiting. A BLE device at
     * run 3 skips the unpair and connects straight away.
     */
    public Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            XLog.e(TAG, "start reconnect ..............isFirstReConnect : "
                    + isFirstReconnectFlag() + ", retryCount : " + retryCount);
            if (isFirstReconnectFlag()) {
                retryCount++;
                if (retryCount >= MAX_RECONNECT_TIME) {
                    setFirstReconnectFlag(false);
                    retryCount = 0;
                    // 尝试取消配对
                    if (reconnectDevice != null
                            && !reconnectDevice.isUseBleType()) {

                        tryToUnPairReconnectDevice();

                        /** 延迟 3 秒之后再次连接 */
                        CommonUtil.getMainHandler().postDelayed(reconnectTask, 3 * 1000L);
                        // Returning skips the immediate connect so the unpair can proceed before
                        // the reposted run connects.
                        return;
                    }
                }
                connectReconnectDevice();
            } else if (hasConnectedReconnectDevice()) {
                connectReconnectDevice();
            }
        }
    };

    /**
     * 等待设备重连后发送命令的线程
     */
    public class WaitDeviceReconnectThread extends Thread {

        /**
         * These are passed unchanged to sendCmdAsync once the wait ends with the timeout still
         * pending.
         */
        public CommandBase cmd;
        /**
         * Set true before the first wait and false only on interrupt; notifyWaiter skips notify
         * while it is false, which is harmless because the loop checks the flag before it first
         * waits.
         */
        public boolean waiting;
        public int timeout;
        public CommandCallback callback;

        public WaitDeviceReconnectThread(CommandBase cmd, int timeout, CommandCallback callback) {
            super("WaitDeviceReConnect");
            this.cmd = cmd;
            this.timeout = timeout;
            this.callback = callback;
        }

        @Override
        public void run() {
            XLog.i(TAG, "WaitDeviceReConnect start");
            // The loop re-checks after every wakeup, so a notify that leaves the flag set just
            // waits again; an interrupt ends the wait without clearing the flag.
            synchronized (mObject) {
                while (hasConnectedReconnectDevice()) {
                    try {
                        waiting = true;
                        mObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        XLog.e(TAG, "object wait ", e);
                        waiting = false;
                        break;
                    }
                }
            }

            XLog.i(TAG, "wait over.... mOTAReConnectTimeout : " + timeoutTask);

            // Taking the lock again keeps the timeout task from running between this check and the
            // send; a non-null task means no stop path cleared it, so it is cancelled and the
            // command goes out.
            synchronized (mObject) {
                if (timeoutTask != null) {
                    CommonUtil.getMainHandler().removeCallbacks(timeoutTask);
                    timeoutTask = null;
                    /**
                     * 发送命令
                     */
                    manager.getCommandSender().sendCmdAsync(reconnectDevice, cmd, timeout, callback);
                }

                // Runs whether or not the command was sent, so the next connectAndWaitForUpdate
                // can start a new session.
                waitThread = null;
                reconnectDevice = null;
            }
            XLog.i(TAG, "WaitDeviceReConnect end");
        }

        public final void notifyWaiter() {
            // Object.notify must be called while holding the monitor, hence the lock.
            synchronized (mObject) {
                if (waiting) {
                    mObject.notify();
                }
            }
        }
    }

    /**
     * 升级等待重连超时任务
     */
    public class ReconnectTimeoutTask implements Runnable {
        public CommandCallback callback;

        /**
         * The caller's callback from connectAndWaitForUpdate, told of the failure before shared
         * state is reset.
         */
        public ReconnectTimeoutTask(CommandCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            synchronized (mObject) {
                // A run of a task that has since been replaced or cleared does nothing.
                if (timeoutTask != this) {
                    return;
                }
                XLog.w(TAG, "OTAReConnectTimeout  is start.");
                if (callback != null) {
                    if (reconnectDevice != null) {
                        callback.onErrCode(reconnectDevice.getDeviceExt(), new BaseError(4, 16385, "OTA update failed"));
                    } else {
                        callback.onErrCode(null, new BaseError(4, 16385, "OTA update failed"));
                    }
                }
                // onUpdateFailed nulls timeoutTask before waking the thread, so no command is
                // sent, and nulls reconnectDevice if the device was waiting; handleConnection
                // below therefore runs only for a device that was not waiting.
                onUpdateFailed();
                if (reconnectDevice != null) {
                    manager.getConnectManager().handleConnection(reconnectDevice.getDeviceExt(), 0);
                }
                timeoutTask = null;
            }
        }
    }

    /**
     * Monitor shared by the wait thread, notifyWaiter, the timeout task and
     * connectAndWaitForUpdate.
     */
    public Object mObject = new Object();

    public OtaReConnectManager(@NonNull BluetoothEngine2 manager) {
        this.manager = CommonUtil.checkNotNull(manager);
        manager.addBluetoothEventListener(eventListener);
    }

    public boolean isReconnectDevice(BluetoothDeviceInfo deviceInfo) {
        // Compares by reference, so a distinct info object for the same device does not match.
        return deviceInfo != null && reconnectDevice != null && deviceInfo == reconnectDevice;
    }

    /**
     * OTA 升级等待设备连接
     *
     * @param cmd      设备重连后需要发送的命令
     * @param timeout  超时时间
     * @param callback 回调
     */
    public void connectAndWaitForUpdate(BluetoothDeviceInfo deviceInfo, CommandBase cmd, int timeout, CommandCallback callback) {
        // While waitThread is set the call is ignored, including its callback.
        synchronized (mObject) {
            if (waitThread == null) {
                reconnectDevice = deviceInfo;
                firstReconnect = true;
                // The thread blocks only if the device's waiting flag is already set; otherwise it
                // exits at once and, since the timeout is armed before it starts, sends cmd
                // straight away.
                manager.getCommandSender().sendCmdAsync(deviceInfo, new GetTargetInfoCmd(new GetTargetInfoParam(-1)), 2000, commandCallback);
                if (timeoutTask != null) {
                    CommonUtil.getMainHandler().removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
                /** 开始 30 s 超时等待重连回调 */
                timeoutTask = new ReconnectTimeoutTask(callback);
                CommonUtil.getMainHandler().postDelayed(timeoutTask, TIMEOUT_MS);
                waitThread = new WaitDeviceReconnectThread(cmd, timeout, callback);
                waitThread.start();
            }
        }
    }

    public BluetoothDeviceInfo getReconnectDeviceInfo() {
        return reconnectDevice;
    }

    public void setReconnectDevice(BluetoothDeviceInfo deviceInfo) {
        this.reconnectDevice = deviceInfo;
    }

    /**
     * A device entered update mode: it becomes the reconnect device, with a fresh retry count.
     */
    public void resetUpdateState(BluetoothDeviceInfo deviceInfo) {
        setReconnectDevice(deviceInfo);
        setFirstReconnectFlag(true);
        retryCount = 0;
    }

    /**
     * Disconnects the reconnect device after the delay, so it can come back in update mode; the
     * disconnect event then starts the reconnect.
     */
    public void delayDisconnect(int delay) {
        CommonUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read when the runnable runs, not when posted, so a device cleared in the
                // meantime is not disconnected.
                BluetoothDeviceInfo device = reconnectDevice;
                if (device != null) {
                    XLog.i(TAG, "-delayDisconnect- " + device);
                    manager.disconnectDevice(device.getDeviceExt());
                }
            }
        }, delay);
    }

    /**
     * reconnectDevice 是否处于升级模式
     */
    public boolean isReconnectDeviceWaitingForUpdate() {
        return reconnectDevice != null && reconnectDevice.isUpdateMode();
    }

    /**
     * 设置升级模式
     */
    public final void setDeviceWaitingForUpdate(boolean waiting) {
        // Changes the update-mode flag, which is separate from the waiting flag; no-op without a
        // device.
        if (reconnectDevice != null) {
            reconnectDevice.setUpdateMode(waiting);
        }
    }

    public final void setFirstReconnectFlag(boolean b) {
        firstReconnect = b;
    }

    public final boolean isFirstReconnectFlag() {
        return firstReconnect;
    }

    /**
     * Clearing this also clears the first-reconnect flag, which stops reconnectTask's retry
     * counting.
     */
    public final void setWaitingForUpdate(boolean waiting) {
        if (reconnectDevice != null) {
            reconnectDevice.setWaitingForUpdate(waiting);
        }
        setFirstReconnectFlag(waiting);
    }

    public final boolean hasConnectedReconnectDevice() {
        // The wait thread's loop condition and the guard on every stop path.
        return reconnectDevice != null && reconnectDevice.isWaitingForUpdate();
    }

    public void connectReconnectDevice() {
        XLog.i(TAG, "--> otaFastConnectTask -- mReconnectDeviceInfo : " + reconnectDevice);
        if (reconnectDevice != null) {
            XLog.i(TAG, "--> otaFastConnectTask -- device type : " + reconnectDevice.getType());
            if (reconnectDevice.isUseBleType()) {
                XLog.i(TAG, "--> otaFastConnectTask -- connectBleDevice ");
                manager.getBleManager().connectBleDevice(reconnectDevice);
            } else {
                XLog.i(TAG, "--> otaFastConnectTask -- connectSppDevice ");
                manager.getSppManager().connectSppDevice(reconnectDevice);
            }
        }
    }

    private static final int RECONNECT_DELAY_MS = 500;
    public void scheduleReconnect(int delay) {
        // Removing first keeps at most one pending reconnectTask, so repeated disconnect events
        // restart the delay instead of stacking attempts.
        CommonUtil.getMainHandler().removeCallbacks(reconnectTask);
        CommonUtil.getMainHandler().postDelayed(reconnectTask, delay);
    }

    /**
     * release
     * 手机端进入升级模式 | 等待重连 | {@link #onUpdateFailed}
     */
    public void releaseWaitingForUpdateLock() {
        XLog.i(TAG, "-releaseWaitingForUpdateLock-");
        if (hasConnectedReconnectDevice()) {
            // Cancelling the timeout before notifying means the woken thread finds timeoutTask
            // null and sends nothing.
            if (timeoutTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            setWaitingForUpdate(false);
            notifyWaitThread();
        }

        // Update mode is cleared even when the device was not waiting.
        if (isReconnectDeviceWaitingForUpdate()) {
            setDeviceWaitingForUpdate(false);
        }
    }

    public void notifyWaitThread() {
        if (waitThread != null) {
            waitThread.notifyWaiter();
        }
    }

    /**
     * 尝试取消配对设备 ， 多次重连失败后调用
     */
    public final void tryToUnPairReconnectDevice() {
        // BLE设备不用取消配对
        if (reconnectDevice != null
                && !reconnectDevice.isUseBleType()
                && reconnectDevice.isWaitingForUpdate()) {
            BluetoothDevice bleDevice = null;
            // Type 2 uses the BLE handle, any other type the classic one.
            if (reconnectDevice.getType() == 2) {
                bleDevice = reconnectDevice.getBleDevice();
            } else {
                bleDevice = reconnectDevice.getEdrDevice();
            }
            XLog.i(TAG, "-tryToUnPairReconnectDevice- mReconnectDevice : " + reconnectDevice);
            // An LE-only handle is never unpaired; unPair runs only for a paired handle, and
            // pendingUnpairDevice is recorded only on success, for onBondStatus to clear.
            if (bleDevice != null && bleDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                boolean success = false;
                if (manager.getPairManager().isPaired(bleDevice)) {
                    success = manager.getPairManager().unPair(bleDevice);
                }
                if (success) {
                    XLog.i(TAG, "tryToUnPairReconnectDevice- tryToUnPair start.");
                    pendingUnpairDevice = reconnectDevice;
                }
            }
        }
    }

    /**
     * 升级失败， 设备断开重连机制 reset
     */
    public void onUpdateFailed() {
        XLog.e(TAG, ">>>>>>>>>>>>>>>>>>> failedToUpdate <<<<<<<<<<<<<<<<<<<<<<<<<<<");
        // No-op unless the device is waiting, so a second failure report does nothing;
        // reconnectDevice is nulled last, after which reconnectTask and delayDisconnect find no
        // device.
        if (hasConnectedReconnectDevice()) {
            XLog.e(TAG, "-failedToUpdate- >>>>> stop reconnect -----");
            if (timeoutTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            setWaitingForUpdate(false);
            notifyWaitThread();
            setDeviceWaitingForUpdate(false);
            setReconnectDevice(null);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Unregisters the listener added in the constructor.
        manager.removeBluetoothEventListener(eventListener);
    }

    /**
     * The parameter shadows the field, so every check here applies to the device passed in.
     */
    public void checkNeedReconnect(BluetoothDeviceInfo reconnectDevice, int reconnectTimes, int status) {
        if (reconnectDevice != null && reconnectDevice.isWaitingForUpdate()) {
            XLog.i(TAG, "-checkNeedReConnect- isUseBle : " + (
                            reconnectDevice.isUseBleType() ? "ble" : "spp")
                    + " , status : " + status
                    + " , mConnectedDevice : " + reconnectDevice.toString());

            if (reconnectDevice.isUseBleType()) {
                // A BLE device needs only its BLE link down to be reconnected after 500 ms.
                if (reconnectDevice.getBleStatus() == BluetoothProfile.STATE_DISCONNECTED) {// 这里可能需要处理其他类型断开
                    scheduleReconnect(RECONNECT_DELAY_MS);
                }
            } else if (status == BluetoothProfile.STATE_DISCONNECTED) {// 这里可能需要处理其他类型断开
                BluetoothDevice deviceEdr = reconnectDevice.getEdrDevice();

                int deviceA2dpStatus = manager.getEdrManager().getA2dpConnectionState(deviceEdr);
                int deviceHfpStatus = manager.getEdrManager().getHfpConnectionState(deviceEdr);
                // reconnectTimes 1 or 2 replaces the system HFP or A2DP state with status; 0, as
                // passed by onConnection, keeps both system states.
                switch(reconnectTimes) {
                    case 1:
                        deviceHfpStatus = status;
                        break;
                    case 2:
                        deviceA2dpStatus = status;
                        break;
                    default:
                        break;
                }
                XLog.i(TAG, "-checkNeedReConnect- spp priority."
                        + "Device: " + deviceEdr
                        + " deviceA2dpStatus: " + deviceA2dpStatus
                        + ",deviceHfpStatus: " + deviceHfpStatus);

                // Trace: onConnection passes status 0, equal to STATE_DISCONNECTED; with A2DP at
                // STATE_CONNECTED nothing happens, while with both profiles down an SPP status of
                // STATE_DISCONNECTED schedules a reconnect after 500 ms.
                if (deviceA2dpStatus != BluetoothProfile.STATE_CONNECTED && deviceHfpStatus != BluetoothProfile.STATE_CONNECTED) {
                    if (reconnectDevice.getSppStatus() == BluetoothProfile.STATE_DISCONNECTED) {// 这里可能需要处理其他类型断开
                        scheduleReconnect(RECONNECT_DELAY_MS);
                    } else if (!reconnectDevice.isMandatoryUpgrade() && (reconnectDevice.getSppStatus() == BluetoothProfile.STATE_CONNECTED || reconnectDevice.getSppStatus() == 4)) {
                        manager.getSppManager().disconnectSppDevice(reconnectDevice);
                    }
                }
            }
        }
    }

    /**
     * Only onBondStatus and onConnection carry logic; every other callback is empty.
     */
    public IBluetoothEventListener eventListener = new IBluetoothEventListener() {
        @Override
        public void onAdapterStatus(boolean enable, boolean auto) {
        }

        @Override
        public void onDiscoveryStatus(boolean discovering, boolean scanBle) {
        }

        @Override
        public void onServiceConnectionStatus(int connectionType, int status) {
        }

        @Override
        public void onDiscovery(BluetoothDeviceExt deviceExt) {
        }

        @Override
        public void onBondStatus(BluetoothDeviceExt deviceExt, int bondStatus) {
            // 取消配对完成后清空 pendingUnpairDevice
            if(deviceExt != null && pendingUnpairDevice != null && bondStatus == BluetoothDevice.BOND_NONE
                    && deviceExt == pendingUnpairDevice.getDeviceExt()) {
                // Matching is by reference on the ext object, and only ext types 1 and 3 clear the
                // pending device.
                if (deviceExt.getType() == 1
                        || deviceExt.getType() == 3) {
                    XLog.w(TAG, "-onBondStatus- mUnPairDevice OK.");
                    pendingUnpairDevice = null;
                }
            }
        }

        @Override
        public void onConnection(BluetoothDeviceExt deviceExt, int status) {
            if (deviceExt == null) {
                XLog.w(TAG, "-onConnection- device is null");
                return;
            }
            // Status 4 for the reconnect device with its ext waiting flag set ends the wait:
            // retries reset, the flags clear and the thread wakes to send its command if the
            // timeout is still pending.
            if (status == 4) {
                boolean isWaitingForUpdate = deviceExt.getIsWaitingForUpdate();
                boolean isReconnectDevice = isReconnectDevice(manager.getDeviceManager().findByExt(deviceExt));
                XLog.w(TAG, "-onConnection- ok , isWaitingForUpdate : " + isWaitingForUpdate
                        + " , isReConnectDevice : " + isReconnectDevice);
                if (isWaitingForUpdate && isReconnectDevice) {
                    retryCount = 0;
                    XLog.w(TAG, "-wait for update- continue...");
                    setWaitingForUpdate(false);
                    if (waitThread != null) {
                        waitThread.notifyWaiter();
                    }
                }
            } else if (status == 5
                    || status == 0) {
                if (deviceExt.getIsWaitingForUpdate()) {
                    // reconnectTimes and status 0 make checkNeedReconnect keep the system A2DP and
                    // HFP states and take its SPP branch as disconnected.
                    int reconnectTimes = 0;
                    int reconnectStatus = 0;
                    BluetoothDeviceInfo deviceInfo = manager.getDeviceManager().findByExt(deviceExt);
                    if (deviceInfo != null) {
                        checkNeedReconnect(deviceInfo, reconnectTimes, reconnectStatus);
                    }
                } else if (deviceExt.getIsUpdateMode()) {
                    // A device that disconnects outside the waiting phase leaves update mode.
                    XLog.w(TAG, "-onConnection- disconnected and exit update mode...");
                    deviceExt.setIsUpdateMode(false);
                }
            }
        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice previousActiveDevice) {
        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt deviceExt, int status) {
        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt deviceExt, int status) {
        }

        @Override
        public void onBleStatus(BluetoothDeviceExt deviceExt, int status) {
        }

        @Override
        public void onSppStatus(BluetoothDeviceExt deviceExt, int status) {
        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {
        }

        @Override
        public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {
        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] voiceData) {
        }

        @Override
        public void onError(BluetoothDeviceExt device, BaseError err) {
        }

        @Override
        public void onPowerMode(BluetoothDeviceExt deviceExt, int mode) {
        }
    };
}
