/*
 * Runs a key-agreement login with a BLE device as a chain of steps, each started from the previous
 * step's callback, and each step ends the run with finish(-2) if it was aborted. Steps 1 to 3 send
 * preparatory requests, and step 4 sends a fresh EC public key on channel 3. onChannelRead hands
 * the device's reply to step 5, which derives a session key, and step 6 sends an encrypted payload
 * on channel 5. The device's status notification on the write characteristic reaches step 7, which
 * maps it to a finish code and, on success, puts the session key in the bundle. One MSG_TIMEOUT
 * message on the handler guards the waits from step 4 to step 7.
 */
package app.bellabex;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import app.ble.EventLogger;
import app.logging.LogHelper;
import app.storage.CloudKeyStore;
import app.bluetooth.callback.BleResponse;
import app.transfer.TransferCodec;
import app.util5.ByteArrays;
import securebluetooth.ConnectorCallback;
import bleclient.BleSession;
import bleclient.ErrorCodeFormatter;
import bleuuid.BleUuids;
import callback3.ResponseHandler2;
import callback3.StepCallback;
import crypto.EcKeyCodec;
import crypto.EcdsaCrypto;
import crypto.HmacKeyDeriver;

import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;
import java.util.UUID;

public class BlePskAuthConnector extends BellaBexConnectorBase {
    /**
     * Four-byte status prefixes the device sends for step 7, and each maps to one finish code
     * there.
     */
    private static final byte[] RESULT_AUTH_FAILED = new byte[]{34, 0, 0, 0};
    private static final byte[] RESULT_DEVICE_BUSY = new byte[]{-32, 0, 0, 0};
    private static final byte[] RESULT_OK = new byte[]{33, 0, 0, 0};
    private static final byte[] RESULT_REJECTED = new byte[]{-27, 0, 0, 0};
    private static final byte[] RESULT_TIMEOUT = new byte[]{-28, 0, 0, 0};
    /**
     * Written directly to the write characteristic in step 3.
     */
    private static final byte[] STEP3_REQUEST = new byte[]{32, 0, 0, 0};
    private static final String TAG = "BlePSKAuthLoginConnector";
    /**
     * Handler message id for the 15000 ms waits, which handleMessage turns into finish(-7).
     */
    private static final int MSG_TIMEOUT = 4099;
    /**
     * Ephemeral pair from step 4. Its curve parameters decode the device's point, and its private
     * key derives the shared secret.
     */
    private KeyPair keyPair;
    private PublicKey logindevicePublicKey;
    /**
     * Given at construction, its first 12 bytes are mixed into the session key derivation, so it
     * must hold at least 12 bytes.
     */
    private byte[] nonce;
    /**
     * Set in buildEncryptedPayload and copied into the bundle only when step 7 sees RESULT_OK.
     */
    private byte[] sessionKey;

    public BlePskAuthConnector(ConnectorCallback connectorCallback, byte[] nonce) {
        super(connectorCallback);
        this.nonce = nonce;
    }

    @Override
    public void handleMessage(Message msg) {
        // Arrives only if no step cancelled it within 15000 ms after step 4 or step 6 armed it.
        if (msg.what == MSG_TIMEOUT) {
            LogHelper.logDebug("BlePSKAuthLoginConnector notify timeout");
            finish(-7);
        }
    }

    @Override
    public void onCharacteristicNotify(UUID service, UUID characteristic, byte[] value) {
        // Notifications on the write characteristic carry the final status, and those on the
        // notify characteristic go to the base class. Any other pair is dropped.
        if (service.equals(BleUuids.SERVICE_UUID) && characteristic.equals(BleUuids.CHAR_WRITE_UUID)) {
            processStep7(value);
        } else if (service.equals(BleUuids.SERVICE_UUID) && characteristic.equals(BleUuids.CHAR_NOTIFY_UUID)) {
            super.onCharacteristicNotify(service, characteristic, value);
        }
    }

    @Override
    public void processStep1() {
        if (isAborted()) {
            finish(-2);
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 1 ...");
        // Replaces the token bytes stored for this address with an empty array, so what was stored
        // before is not kept if this run fails.
        CloudKeyStore.saveTokenBytes(getAddress(), "".getBytes());
        requestStep1(new StepCallback() {
            @Override
            public void onResult(int code, Void value) {
                LogHelper.logInfo("BlePSKAuthLoginConnector Step 1 onResponse: " + ErrorCodeFormatter.format(code));
                if (code == 0) {
                    processStep2();
                } else {
                    finish(-27);
                }
            }
        });
    }

    @Override
    public void onChannelRead(byte[] value, int channel) {
        // Only channel 3 carries step 4's reply, and data on other channels is only logged.
        if (channel != 3) {
            LogHelper.logInfo("BlePSKAuthLoginConnector onChannelRead: " + ByteArrays.toHex(value));
        } else {
            processStep5(value);
        }
    }

    /**
     * A null runnable is ignored instead of posted.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            this.handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Expands the 44-byte input with HmacSHA256 and fixed salt and info strings into 64 bytes. It
     * returns null when the algorithm is unavailable.
     */
    private byte[] deriveSessionKey(byte[] value) {
        try {
            HmacKeyDeriver instance = HmacKeyDeriver.getInstance("HmacSHA256");
            instance.init(value, "smartcfg-login-salt".getBytes());
            return instance.derive("smartcfg-login-info".getBytes(), 64);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void processStep2() {
        if (isAborted()) {
            finish(-2);
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 2 ...");
        requestStep2(new StepCallback() {
            @Override
            public void onResult(int code, Void value) {
                LogHelper.logInfo("BlePSKAuthLoginConnector Step 2 onResponse: " + ErrorCodeFormatter.format(code));
                if (code == 0) {
                    processStep3();
                } else {
                    finish(-27);
                }
            }
        });
    }

    private void processStep3() {
        if (isAborted()) {
            finish(-2);
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 3 ...");
        // Step 3 writes straight to the write characteristic instead of using a packet channel,
        // and any non-zero code ends the run with -28.
        BleSession.getInstance().write(getAddress(), BleUuids.SERVICE_UUID, BleUuids.CHAR_WRITE_UUID, STEP3_REQUEST, new ResponseHandler2() {
            @Override
            public void onResult(int code, Void value) {
                LogHelper.logInfo("BlePSKAuthLoginConnector Step 3 onResponse: " + ErrorCodeFormatter.format(code));
                if (code == 0) {
                    processStep4();
                } else {
                    finish(-28);
                }
            }
        });
    }

    private void processStep4() {
        if (isAborted()) {
            finish(-2);
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 4 ...");
        // A new pair is made per run, so each login agrees on a fresh shared secret.
        this.keyPair = EcdsaCrypto.generateKeyPair();
        byte[] encodePublic = EcdsaCrypto.encodePublic(this.keyPair.getPublic());
        EventLogger.getInstance().startStep(16);
        // A false return means the packet was not sent. That path and a non-zero response both
        // report event step 16 with result 2 and finish with -28.
        if (!sendPacket(encodePublic, 3, new BleResponse() {
            @Override
            public void onResponse(int code, Bundle data) throws RemoteException {
                LogHelper.logInfo("BlePSKAuthLoginConnector Step 4 onResponse: " + ErrorCodeFormatter.format(code));
                if (code == 0) {
                    EventLogger.getInstance().finishStep(16);
                    EventLogger.getInstance().startStep(17);
                    // Removing before re-sending keeps one pending timeout, and the device now has
                    // 15000 ms to answer on channel 3.
                    BlePskAuthConnector.this.handler.removeMessages(BlePskAuthConnector.MSG_TIMEOUT);
                    BlePskAuthConnector.this.handler.sendEmptyMessageDelayed(BlePskAuthConnector.MSG_TIMEOUT, 15000);
                    return;
                }
                EventLogger.getInstance().addParam(16, "error_code", String.valueOf(code));
                EventLogger.getInstance().reportResult(16, 2);
                finish(-28);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        })) {
            EventLogger.getInstance().reportResult(16, 2);
            finish(-28);
        }
    }

    private void processStep5(byte[] value) {
        if (isAborted()) {
            finish(-2);
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 5 ...");
        // The device answered, so the step 4 timeout is cancelled before the payload is built.
        this.handler.removeMessages(MSG_TIMEOUT);
        // buildEncryptedPayload returns null on a decode or derivation failure, and step 6 reports
        // that as -21.
        processStep6(buildEncryptedPayload(value, this.nonce));
    }

    private void processStep6(byte[] value) {
        if (isAborted()) {
            finish(-2);
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 6 ...");
        if (value != null) {
            this.handler.removeMessages(MSG_TIMEOUT);
            // Rearms the timeout for the status notification that step 7 waits on.
            this.handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
            if (!sendPacket(value, 5, new BleResponse() {
                @Override
                public void onResponse(int code, Bundle data) throws RemoteException {
                    // A zero code only means the packet went out, and success is decided later by
                    // step 7.
                    if (code != 0) {
                        finish(-28);
                    }
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            })) {
                finish(-28);
                return;
            }
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 6 encryptData is null ... ");
        finish(-21);
    }

    private void processStep7(byte[] value) {
        if (isAborted()) {
            finish(-2);
            return;
        }
        LogHelper.logInfo("BlePSKAuthLoginConnector Process Step 7 ..., value = " + ByteArrays.toHex(value));
        // A value matching none of the prefixes is only logged, so the pending timeout later ends
        // the run with -7.
        if (ByteArrays.prefixEquals(value, RESULT_OK)) {
            this.handler.removeMessages(MSG_TIMEOUT);
            this.bundle.putByteArray("session_key", this.sessionKey);
            finish(0);
        } else if (ByteArrays.prefixEquals(value, RESULT_AUTH_FAILED)) {
            this.handler.removeMessages(MSG_TIMEOUT);
            finish(-22);
        } else if (ByteArrays.prefixEquals(value, RESULT_DEVICE_BUSY)) {
            this.handler.removeMessages(MSG_TIMEOUT);
            finish(-16);
        } else if (ByteArrays.prefixEquals(value, RESULT_TIMEOUT)) {
            this.handler.removeMessages(MSG_TIMEOUT);
            finish(-56);
        } else if (ByteArrays.prefixEquals(value, RESULT_REJECTED)) {
            this.handler.removeMessages(MSG_TIMEOUT);
            finish(-57);
        }
    }

    /**
     * The device's key bytes arrive without the leading point format byte. The input must hold at
     * most 64 bytes, because with the prefix byte 64 bytes fill the 65-byte buffer exactly.
     */
    private byte[] buildEncryptedPayload(byte[] devicePublicKeyBytes, byte[] nonce) {
        // 0x04 marks an uncompressed EC point
        byte[] publicKey = new byte[65];
        publicKey[0] = 4;
        System.arraycopy(devicePublicKeyBytes, 0, publicKey, 1, devicePublicKeyBytes.length);
        // The device point is decoded on the same curve as the local key pair.
        ECParameterSpec ecParams = ((ECPublicKey) this.keyPair.getPublic()).getParams();
        try {
            this.logindevicePublicKey = EcKeyCodec.decodePoint(publicKey, ecParams);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Key sharedKey = EcdsaCrypto.deriveSharedSecret(this.logindevicePublicKey, this.keyPair.getPrivate());
        try {
            // The 44-byte input is the first 32 shared-secret bytes at positions 0 to 31, followed
            // by 12 nonce bytes at positions 32 to 43.
            byte[] keyAndIv = new byte[44];
            System.arraycopy(sharedKey.getEncoded(), 0, keyAndIv, 0, 32);
            System.arraycopy(nonce, 0, keyAndIv, 32, 12);
            // If deriveSessionKey returns null, the copyOfRange below throws, and the catch
            // returns null.
            this.sessionKey = deriveSessionKey(keyAndIv);
            // Bytes 16 to 31 of the 64-byte session key become the 16-byte encryption key, and
            // this variable is reused to hold them.
            keyAndIv = Arrays.copyOfRange(this.sessionKey, 16, 32);

            byte[] iv = new byte[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
            // The content encrypted is the device's own key bytes after TransferCodec.payload,
            // under the 16-byte key and the 12-byte IV.
            return EcdsaCrypto.encrypt(keyAndIv, iv, TransferCodec.payload(devicePublicKeyBytes));
        } catch (Exception e) {
            LogHelper.logWarning("recvLoginDevicePubKey exception=" + e);
            return null;
        }
    }
}
