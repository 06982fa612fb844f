/*
 * Authenticates a connected Bluetooth device by challenge and response, over BLE or SPP, before
 * normal data is let through. When the device reports bonding pending, the exchange runs as
 * commands: startAuthCheck sends an AuthCheckCmd, processAuthCheckCmd answers the peer's challenge
 * and processAuthResultCmd takes the peer's verdict. Otherwise AuthDeviceTask writes raw random
 * bytes, and handleAuthData moves the device's auth stage through 0, 1, 2 and 3 as replies arrive.
 * Native methods supply the random challenges and the expected answers. randomData, encryptedData,
 * transport and the two retry tasks live on this instance, not per device; stage 3 leads to
 * startDataProcess, and any failure goes through onAuthFailed.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthSendCalcResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthCheckResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthSendCalcResultResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import app.bluetooth.command.PacketConverter;
import app.bluetooth.dispatch.BluetoothEngine2;

import bluetooth.device.BluetoothDeviceInfo;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public final class BluetoothAuth {
    public static final String TAG = "BluetoothAuth";

    static {
        // Every native method below binds to this library, so it must load when the class is
        // initialised; otherwise the first native call throws UnsatisfiedLinkError.
        System.loadLibrary("xm_bluetooth");
    }

    public final static int MODE_BLE = 0;
    public final static int MODE_SPP = 1;

    /**
     * Wait before the first raw challenge write on the non-bonding path.
     */
    public final static long AUTH_START_DELAY_MS = 500L;
    /**
     * Gap between raw challenge resends; AuthDeviceTask sends at most three times.
     */
    public final static long RETRY_INTERVAL_MS = 3000L;

    public BluetoothEngine2 deviceManager;

    /**
     * Set by the most recent startAuthBleDevice or startAuthSppDevice call, then read by
     * onAuthFailed and startDataProcess to pick the failure reason and the manager.
     */
    public int transport;
    public AuthDeviceTask bleTimeoutTask;
    public AuthDeviceTask sppTimeoutTask;
    /**
     * Current challenge; null means the next start generates a new one together with
     * encryptedData, so the two always match. Retries reuse the same bytes.
     */
    public byte[] randomData;

    private native boolean nativeInit();

    private native byte[] getRandomAuthData();

    private native byte[] getEncryptedAuthData(byte[] random);

    private native byte[] getRandomAuthCheckData();

    private native byte[] getEncryptedAuthCheckData(byte[] random);

    private native int setLinkKey(byte[] key);

    //鉴权标志 0x02 + "pass"
    public byte[] authTag = new byte[]{0x02, 0x70, 0x61, 0x73, 0x73};
    /**
     * The same 4 KB buffer is passed to PacketConverter.splitPackets on every isDataValid call.
     */
    public ByteBuffer packetBuffer = ByteBuffer.allocate(4 * 1024);
    /**
     * Expected answer to randomData; while it is null, handleAuthData rejects all valid data with
     * 4100.
     */
    public byte[] encryptedData;

    public BluetoothAuth(@NonNull BluetoothEngine2 deviceManager) {
        nativeInit();
        this.deviceManager = deviceManager;
    }

    /**
     * Failure reason 769 for BLE or 770 for SPP is taken from the shared transport field. The
     * device is released before the error (code 20481) is reported to the connect manager.
     */
    public void onAuthFailed(BluetoothDeviceExt device) {
        if (transport == MODE_BLE) {
            device.setFailedReason(769);
        } else {
            device.setFailedReason(770);
        }
        deviceManager.releaseDevice(device);
        deviceManager.getConnectManager().notifyError(device,
                new BaseError(5,
                        20481, "auth device failed."));
    }

    /**
     * Ready means stage 3 or bonding pending. For a device that CommonUtil.isM75A matches, an LE
     * Audio device also counts as ready when neither holds; any other matching case is only
     * logged.
     */
    public boolean isDeviceReady(BluetoothDeviceInfo bluetoothDevice) {
        boolean ret = bluetoothDevice.getAuthStage() == 3
                || bluetoothDevice.isBondingPending();
        if (CommonUtil.isM75A(bluetoothDevice.getVendorId(), bluetoothDevice.getProductId())) {
            if (!ret && bluetoothDevice.getDeviceExt().isLeAudioDevice()) {
                ret = true;
            } else {
                XLog.i(TAG, "checkDeviceIsCertify.ret:" + ret);
            }
        }
        return ret;
    }

    /**
     * The rules are checked in order. Data of at least 3 bytes that starts FE DC BA and ends EF is
     * rejected first. Exactly 17 bytes starting 0x00 or 0x01 is accepted. Anything else needs at
     * least 5 bytes and a leading 0x02. For example, 4 bytes starting 0x02 give false, and an
     * empty array fails all three tests. data must not be null.
     */
    public final boolean isValidAuthData(byte[] data) {
        if (data.length >= 3 && (data[0] == (byte) 0xFE) && (data[1] == (byte) 0xDC)
                && (data[2] == (byte) 0xBA) && (data[data.length - 1] == (byte) 0xEF)) {
            return false;
        }
        if (data.length == 17 && (data[0] == 0x00 || data[0] == 0x01)) {
            return true;
        }

        //硬编码鉴权标志 magic code
        return data.length >= 5 && data[0] == 0x02;
    }

    /**
     * On the command path this answers the peer's challenge, and only at stage 1, after our own
     * challenge has been verified. Any other stage is only logged and no response is sent.
     */
    public void processAuthCheckCmd(BluetoothDeviceInfo bluetoothDevice, CommandBase authCheckCmd) {
        if (bluetoothDevice.getAuthStage() == 1) {
            AuthCheckCmd checkCmd = (AuthCheckCmd) authCheckCmd;
            AuthCheckParam param = checkCmd.getParam();
            byte[] authResource = getEncryptedAuthCheckData(param.getRandomFactor());
            XLog.d(TAG, "---AUTH_STAGE_SELF-- >>>  authResource " + CHexConver.byte2HexStr(authResource, authResource.length));
            // Stage 2 is set before the response goes out, so that processAuthResultCmd accepts
            // the peer's verdict when it arrives.
            bluetoothDevice.setAuthStage(2);
            AuthCheckResponse response = checkCmd.getResponse();
            // A response object is created when the command carries none, so sendCmdResponse
            // always has one to send.
            if (response == null) {
                response = new AuthCheckResponse();
                checkCmd.setResponse(response);
            }
            response.setVersionResponse(1);
            response.setResult(authResource);
            deviceManager.sendCmdResponse(bluetoothDevice.getDeviceExt(), authCheckCmd);
        } else {
            XLog.e(TAG, "handleReceiveAuthCheck: unknown auth stage:" + bluetoothDevice.getAuthStage());
        }
    }

    /**
     * Takes the peer's verdict on our answer, and only at stage 2. The response is sent before the
     * verdict is acted on. A pairResult of 0 moves to stage 3 and starts data processing; any
     * other value fails authentication.
     */
    public void processAuthResultCmd(BluetoothDeviceInfo bluetoothDevice, CommandBase authSendCalcResultCmd) {
        if (bluetoothDevice.getAuthStage() == 2) {
            AuthSendCalcResultCmd resultCmd = (AuthSendCalcResultCmd) authSendCalcResultCmd;
            AuthSendCalcResultParam param = resultCmd.getParam();
            int result = param.getPairResult();
            AuthSendCalcResultResponse response = resultCmd.getResponse();
            if (response == null) {
                response = new AuthSendCalcResultResponse();
                resultCmd.setResponse(response);
            }
            response.setVersionResponse(1);
            deviceManager.sendCmdResponse(bluetoothDevice.getDeviceExt(), authSendCalcResultCmd);
            if (result == 0) {
                XLog.d(TAG, "handleReceiveAuthSendCalcResult: ---AUTH_STAGE_OK-- >>> auth ok");
                bluetoothDevice.setAuthStage(3);
                startDataProcess(bluetoothDevice);
            } else {
                XLog.e(TAG, "handleReceiveAuthSendCalcResult: result:" + result);
                onAuthFailed(bluetoothDevice.getDeviceExt());
            }
        } else {
            XLog.e(TAG, "handleReceiveAuthSendCalcResult: unknown auth stage:" + bluetoothDevice.getAuthStage());
        }
    }

    /**
     * Opcodes 80 and 81 always pass. Any other opcode passes when the stage is 3 or bonding is not
     * pending. Example: bonding pending, stage 1, opcode 2 gives false.
     */
    public boolean isCommandAllowed(BluetoothDeviceInfo bluetoothDevice, int opCode) {
        boolean syncCommand = opCode == 80
                || opCode == 81;
        boolean auth = bluetoothDevice.getAuthStage() == 3 || !bluetoothDevice.isBondingPending() || syncCommand;
        return auth;
    }

    /**
     * Before authentication ends, and only while bonding is pending, raw data passes only if its
     * first parsed packet has opcode 80 or 81.
     */
    public boolean isDataValid(BluetoothDeviceInfo bluetoothDevice, byte[] rawData) {
        if (bluetoothDevice.getAuthStage() == 3) {
            return true;
        }

        boolean bondingPending = bluetoothDevice.isBondingPending();
        if (!bondingPending) {
            return true;
        }

        ArrayList<BasePacket> basePackets = PacketConverter.splitPackets(packetBuffer, rawData);
        // A null split or an empty packet list leaves syncCommand false, so the data is refused.
        if (basePackets == null) {
            return false;
        }

        boolean syncCommand = false;
        // only the first packet decides
        for (BasePacket packet : basePackets) {
            int opCode = packet.getOpCode();
            syncCommand = opCode == 80
                    || opCode == 81;
            break;
        }
        return syncCommand;
    }

    /**
     * SPP is used when the SPP status is 4 or 2. Otherwise data goes to the BLE service through
     * UUID_WRITE, or through UUID_WRITE_ANBEI while bonding is pending. The manager's code is
     * returned as is, and callers treat 0 as success.
     */
    public int writeAuthData(BluetoothDeviceInfo device, byte[] data) {
        int ret = 0;
        try {
            if (device.getSppStatus() == 4 || device.getSppStatus() == 2) {
                ret = deviceManager.getSppManager().writeDataToSppDevice(device, data);
            } else {
                UUID characteristicWriteUUID = BluetoothConstant.UUID_WRITE;
                if (device.isBondingPending()) {
                    characteristicWriteUUID = BluetoothConstant.UUID_WRITE_ANBEI;
                }
                ret = deviceManager.getBleManager().writeDataToBleDevice(device, BluetoothConstant.UUID_SERVICE, characteristicWriteUUID, data);
            }
        } catch (Exception e) {
            XLog.e(TAG, "Write data exception " + e.toString());
            // Any exception during the write is reported as -1, which AuthDeviceTask treats as a
            // send failure.
            ret = -1;
        }
        return ret;
    }

    /**
     * Passes the key to native setLinkKey and returns its code unchanged.
     */
    public int applyLinkKey(byte[] linkCode) {
        return setLinkKey(linkCode);
    }

    //第一步，生成随机数并发送给目标设备
    public void startAuthBleDevice(BluetoothDeviceInfo bluetoothDevice) {
        XLog.d(TAG, "-startAuthBleDevice- device : " + bluetoothDevice);
        // Stopping first cancels an earlier BLE retry task and clears randomData, so this run uses
        // a fresh challenge.
        stopAuthBleDevice(bluetoothDevice);
        bluetoothDevice.setAuthStage(0);
        transport = MODE_BLE;
        // Bonding pending takes the command path at once. Otherwise the raw path starts after
        // AUTH_START_DELAY_MS on the main handler.
        if (bluetoothDevice.isBondingPending()) {
            startAuthCheck(bluetoothDevice);
        } else {
            bleTimeoutTask = new AuthDeviceTask(bluetoothDevice);
            CommonUtil.getMainHandler().postDelayed(bleTimeoutTask, AUTH_START_DELAY_MS);
        }
    }

    /**
     * The challenge and its expected answer are made only when randomData is null, so a repeated
     * call resends the same challenge until a stop clears it.
     */
    public final void startAuthCheck(BluetoothDeviceInfo bluetoothDevice) {
        if (randomData == null) {
            randomData = getRandomAuthCheckData();
            encryptedData = getEncryptedAuthCheckData(randomData);
        }
        sendAuthCheck(bluetoothDevice, randomData, encryptedData);
    }

    public final void sendAuthCheck(BluetoothDeviceInfo bluetoothDevice, byte[] mRandomData, byte[] authResource) {
        AuthCheckParam authCheckParam = new AuthCheckParam(1, mRandomData);
        AuthCheckCmd authCheckCmd = new AuthCheckCmd(authCheckParam);
        // A 2000 ms timeout. The reply counts only at stage 0, and succeeds when the peer's result
        // equals authResource byte for byte.
        deviceManager.sendCommand(bluetoothDevice.getDeviceExt(), authCheckCmd, 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDeviceExt device, CommandBase commandBase) {
                if (bluetoothDevice.getAuthStage() == 0) {
                    boolean isAuthSuccess = false;
                    if (commandBase instanceof AuthCheckCmd) {
                        AuthCheckResponse authCheckResponse = ((AuthCheckCmd) commandBase).getResponse();
                        byte[] target = authCheckResponse.getResult();
                        isAuthSuccess = Arrays.equals(authResource, target);
                        if (isAuthSuccess) {
                            XLog.d(TAG, "startAuth: ---AUTH_STAGE_TARGET--- >>> authSuccess");
                            bluetoothDevice.setAuthStage(1);
                        } else {
                            XLog.d(TAG, "startAuth: ---AUTH_STAGE_TARGET--- >>> result:" + CHexConver.byte2HexStr(target, target.length));
                        }
                    }
                    // The verdict is sent to the peer in both cases, before onAuthFailed releases
                    // the device on a mismatch. A reply that is not an AuthCheckCmd counts as a
                    // mismatch.
                    sendAuthCalcResult(bluetoothDevice, isAuthSuccess);
                    if (!isAuthSuccess) {
                        XLog.e(TAG, "startAuth:is not auth valid");
                        onAuthFailed(device);
                    }
                } else {
                    XLog.e(TAG, "startAuth: unknown auth stage:" + bluetoothDevice.getAuthStage());
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt bluetoothDevice, BaseError baseError) {
                XLog.e(TAG, "startAuth:onErrCode:" + baseError);
                // A timeout or error on the check command fails authentication at once.
                onAuthFailed(bluetoothDevice);
            }
        });
    }

    public final void sendAuthCalcResult(BluetoothDeviceInfo bluetoothDevice, boolean isAuthSuccess) {
        // pairResult 0 reports success and 1 reports failure; a response is only logged, while an
        // error within 12000 ms fails authentication.
        AuthSendCalcResultParam authSendCalcResultParam = new AuthSendCalcResultParam(1, isAuthSuccess ? 0 : 1);
        AuthSendCalcResultCmd authSendCalcResultCmd = new AuthSendCalcResultCmd(authSendCalcResultParam);
        deviceManager.sendCommand(bluetoothDevice.getDeviceExt(), authSendCalcResultCmd, 12000, new CommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDeviceExt device, CommandBase commandBase) {
                XLog.d(TAG, "sendAuthCalcResult: get response:" + commandBase);
            }

            @Override
            public void onErrCode(BluetoothDeviceExt bluetoothDevice, BaseError baseError) {
                XLog.e(TAG, "sendAuthCalcResult: onErrCode:" + baseError);
                onAuthFailed(bluetoothDevice);
            }
        });
    }

    /**
     * Same flow as startAuthBleDevice, but it records MODE_SPP and uses sppTimeoutTask.
     */
    public void startAuthSppDevice(BluetoothDeviceInfo bluetoothDevice) {
        XLog.d(TAG, "-startAuthSppDevice- device : " + (bluetoothDevice == null ? "null" : bluetoothDevice.getName2()));
        stopAuthSppDevice(bluetoothDevice);
        bluetoothDevice.setAuthStage(0);
        transport = MODE_SPP;
        if (bluetoothDevice.isBondingPending()) {
            startAuthCheck(bluetoothDevice);
        } else {
            sppTimeoutTask = new AuthDeviceTask(bluetoothDevice);
            CommonUtil.getMainHandler().postDelayed(sppTimeoutTask, AUTH_START_DELAY_MS);
        }
    }

    /**
     * Retry runnable for the raw path. Each run counts one attempt and sends the challenge. After
     * a good send it reschedules itself RETRY_INTERVAL_MS later, and on the fourth run it gives
     * up. Example: posted at 0.5 s, it sends at 0.5 s, 3.5 s and 6.5 s and fails at 9.5 s, unless
     * startDataProcess or a stop call removes it first.
     */
    public class AuthDeviceTask implements Runnable {

        public BluetoothDeviceInfo device;
        public int authCount;

        public AuthDeviceTask(BluetoothDeviceInfo device) {
            this.device = device;
            this.authCount = 0;
        }

        @Override
        public void run() {
            if (device == null) {
                return;
            }
            ++authCount;
            if (authCount <= 3) {
                int ret = sendRandomAuthData(device);
                if (ret != 0) {
                    XLog.w(TAG, "-AuthBtDeviceTask- send data failed......");
                    failAuth();
                } else {
                    // The task is rescheduled through the outer fields, not through this instance.
                    // removeCallbacks comes first so only one copy stays queued.
                    if (bleTimeoutTask != null) {
                        CommonUtil.getMainHandler().removeCallbacks(bleTimeoutTask);
                        CommonUtil.getMainHandler().postDelayed(bleTimeoutTask, RETRY_INTERVAL_MS);
                    }
                    if (sppTimeoutTask != null) {
                        CommonUtil.getMainHandler().removeCallbacks(sppTimeoutTask);
                        CommonUtil.getMainHandler().postDelayed(sppTimeoutTask, RETRY_INTERVAL_MS);
                    }
                }
            } else {
                XLog.w(TAG, "-AuthBtDeviceTask- mAuthCount over limit......");
                failAuth();
            }
        }

        /**
         * Resets the count and clears randomData so the next start makes a new challenge. It
         * cancels and drops both tasks, then reports the failure.
         */
        public final void failAuth() {
            authCount = 0;
            randomData = null;
            if (bleTimeoutTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(bleTimeoutTask);
                bleTimeoutTask = null;
            }
            if (sppTimeoutTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(sppTimeoutTask);
                sppTimeoutTask = null;
            }
            XLog.w(TAG, "-AuthDeviceTask- auth device failed.");
            onAuthFailed(device.getDeviceExt());
        }
    }

    /**
     * Raw-path state machine. Data that fails isValidAuthData is dropped and 0 is returned, so it
     * is not a failure. Every other path that returns nonzero ends as 4100.
     */
    public int handleAuthData(BluetoothDeviceInfo device, byte[] data) {
        int ret = 0;
        if (!isValidAuthData(data)) {
            XLog.e(TAG, "---AUTH_STAGE-- >>>receive invalid auth data.drop it");
            return ret;
        }
        if (encryptedData == null) {
            ret = 4100;
        } else {
            XLog.d(TAG, "authData : " + CHexConver.byte2HexStr(encryptedData, encryptedData.length)
                    + "\ndata : " + CHexConver.byte2HexStr(data, data.length));
            // Stage 0: the peer echoed our expected answer, so it moves to stage 1 and writes
            // authTag to tell the peer it passed.
            if (device.getAuthStage() == 0
                    && Arrays.equals(encryptedData, data)) {
                device.setAuthStage(1);
                XLog.d(TAG, "---AUTH_STAGE_TARGET-- >>>  authSuccess " + CHexConver.byte2HexStr(authTag, authTag.length));
                ret = writeAuthData(device, authTag);
            } else if (device.getAuthStage() == 1
                    && data.length == 17 && data[0] == 0) {
                byte[] authResource = getEncryptedAuthData(data);
                XLog.d(TAG, "---AUTH_STAGE_SELF-- >>>  authResource " + CHexConver.byte2HexStr(authResource, authResource.length));
                device.setAuthStage(2);
                ret = writeAuthData(device, authResource);
            } else if (device.getAuthStage() == 2) {
                boolean isAuthValid;
                // Only the first authTag.length bytes are compared when the data is longer.
                // Example: 8 bytes that begin with the tag are valid, while 4 bytes are compared
                // whole and fail on length.
                if (data.length > authTag.length) {
                    byte[] temp = new byte[authTag.length];
                    System.arraycopy(data, 0, temp, 0, authTag.length);
                    isAuthValid = Arrays.equals(authTag, temp);
                } else {
                    isAuthValid = Arrays.equals(authTag, data);
                }
                if (isAuthValid) {
                    device.setAuthStage(3);
                    XLog.d(TAG, "---AUTH_STAGE_OK-- >>> auth ok ");
                    startDataProcess(device);
                } else {
                    ret = 4100;
                }
            } else {
                ret = 4100;
            }
        }
        if (ret != 0) {
            XLog.w(TAG, "---startAuthDataExchange-- >>> auth failed, device : " + device.getName2());
        }
        return ret;
    }

    /**
     * The challenge and expected answer are made once and reused on every retry. A null challenge
     * from native code returns -1, which makes AuthDeviceTask call failAuth.
     */
    public int sendRandomAuthData(BluetoothDeviceInfo device) {
        // random tag + random data(16 bytes)
        if (randomData == null) {
            randomData = getRandomAuthData();
            encryptedData = getEncryptedAuthData(randomData);
        }
        if (randomData == null) {
            XLog.e(TAG, "getRandomAuthData Failed.");
            return -1;
        }
        return writeAuthData(device, randomData);
    }

    /**
     * While bonding is pending no retry task exists, so only the challenge is cleared. Otherwise
     * the BLE task is cancelled and the challenge cleared only when a task is set; with no task,
     * randomData is kept.
     */
    public void stopAuthBleDevice(BluetoothDeviceInfo device) {
        if (device.isBondingPending()) {
            randomData = null;
        } else if (bleTimeoutTask != null) {
            XLog.d(TAG, "-stopAuthBleDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(bleTimeoutTask);
            randomData = null;
            bleTimeoutTask = null;
        }
    }

    public void stopAuthSppDevice(BluetoothDeviceInfo device) {
        if (device.isBondingPending()) {
            randomData = null;
        } else if (sppTimeoutTask != null) {
            XLog.d(TAG, "-stopAuthSppDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(sppTimeoutTask);
            randomData = null;
            sppTimeoutTask = null;
        }
    }

    /**
     * The manager is chosen from the shared transport field. Auth is stopped first, which cancels
     * the retry task and clears the challenge, and then the device is handed over as connected.
     */
    public void startDataProcess(BluetoothDeviceInfo bluetoothDevice) {
        if (transport == MODE_BLE) {
            stopAuthBleDevice(bluetoothDevice);
            XLog.d(TAG, "---startProcess ble data process ");
            deviceManager.getBleManager().handleBleConnectedEvent(bluetoothDevice);
        } else {
            stopAuthSppDevice(bluetoothDevice);
            XLog.d(TAG, "---startProcess spp data process ");
            deviceManager.getSppManager().handleSppConnected(bluetoothDevice);
        }
    }
}
