/*
 * Runs a shared-key login with a BLE device. It fetches a cloud token for the device's did and
 * share key id, runs two base-class request steps, then exchanges ECDH public keys with the
 * device. It checks the device's ECDSA signature over the shared secret, then sends the cloud
 * token plus a user token, encrypted with a derived session key. Control moves through callbacks:
 * processStep1 starts the chain, write and packet callbacks advance it, onChannelRead dispatches
 * device replies by step number, and onCharacteristicNotify receives the final verdict. Fields
 * carry state between steps, and a 15-second MSG_TIMEOUT message is re-armed so a stalled step
 * ends with finish(-7).
 */
package app.ble.security;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

import app.bellabex.BellaBexConnectorBase;
import app.bluetooth.callback.BleResponse;
import bleclient.BleSession;
import bleclient.ErrorCodeFormatter;
import callback3.ResponseHandler2;
import callback3.StepCallback;
import account.service.AppContextHolder;
import bleuuid.BleUuids;
import crypto.CertChecker;
import crypto.EcKeyCodec;
import crypto.EcdsaCrypto;
import crypto.HmacKeyDeriver;
import app.logging.LogHelper;
import result.ErrorInfo;
import result.ResultCallback;
import securebluetooth.ConnectorCallback;
import securebluetooth.ShareKeyApi;
import app.storage.CloudKeyStore;
import app.util5.ByteArrays;
import app.util5.PrefsHelper;

/**
 * Share login connector.
 */
public class BleDoubleFactorLoginConnector extends BellaBexConnectorBase {
    public static final String TAG = "BleSecurityDoubleFactorSharedLoginConnector";
    /**
     * Preferences file in which each device's certificate public key is stored as hex, keyed by
     * MAC, so later logins can skip the certificate chain checks.
     */
    public static final String PREF_DEVICE_CERT = "pref_device_cert";
    /**
     * Handler message id for the step timeout; handleMessage turns it into finish(-7).
     */
    public static final int MSG_TIMEOUT = 0x1004;

    /**
     * Four-byte codes that differ only in the first byte: MSG_TYPE_5 and MSG_TYPE_6 are written in
     * step 3, MSG_TYPE_1 to MSG_TYPE_3 are matched as step 10 replies, and MSG_TYPE_0 and
     * MSG_TYPE_4 are not referenced in this class.
     */
    public static final byte[] MSG_TYPE_0 = new byte[]{0x30, 0x00, 0x00, 0x00};
    public static final byte[] MSG_TYPE_1 = new byte[]{0x31, 0x00, 0x00, 0x00};
    public static final byte[] MSG_TYPE_2 = new byte[]{0x32, 0x00, 0x00, 0x00};
    public static final byte[] MSG_TYPE_3 = new byte[]{0x33, 0x00, 0x00, 0x00};
    public static final byte[] MSG_TYPE_4 = new byte[]{0x34, 0x00, 0x00, 0x00};
    public static final byte[] MSG_TYPE_5 = new byte[]{0x35, 0x00, 0x00, 0x00};
    public static final byte[] MSG_TYPE_6 = new byte[]{0x36, 0x00, 0x00, 0x00};

    /**
     * Hex string from the cloud response; sendEncryptedData decodes it, sends it inside the
     * encrypted token and reads bytes 4-7 and 8-11 as little-endian ints.
     */
    public String cloudToken;
    /**
     * Base-36 user key taken from the constructor argument, or from CloudKeyStore for this MAC
     * when the argument is empty.
     */
    public String userKeyStr;
    /**
     * Ephemeral EC key pair made fresh in each runStep3; its public half is sent in step 4 and its
     * private half feeds the ECDH secret.
     */
    public KeyPair keyPair;
    /**
     * Share key id stored for this MAC; processStep1 parses it with Integer.parseInt, so it must
     * hold a decimal int.
     */
    public String keyId;
    public X509Certificate deviceCert;
    public X509Certificate manufactureCert;
    /**
     * Key that checks the device's signature: decoded from the cached hex in runStep3, or taken
     * from deviceCert after the chain checks in verifySignature.
     */
    public PublicKey certPublicKey;
    /**
     * 64-byte output of deriveSessionKey; bytes 16 to 31 encrypt the token, and the whole array is
     * put in the bundle as session_key on success.
     */
    public byte[] sessionKey;
    public byte[] devicePublicKeyBytes;
    /**
     * Device's ephemeral EC public key; stays null if decoding fails, which makes verifySignature
     * return false.
     */
    public PublicKey peerPublicKey;

    public BleDoubleFactorLoginConnector(ConnectorCallback callback, String userKeyStr) {
        super(callback);
        // TextUtils.isEmpty treats null as empty, so a null argument also falls back to the stored
        // key.
        this.userKeyStr = TextUtils.isEmpty(userKeyStr) ? CloudKeyStore.getShareUserKey(getMac()) : userKeyStr;
        keyId = CloudKeyStore.getShareKeyId(getMac());
        LogHelper.logInfo(String.format("BleSecurityDoubleFactorSharedLoginConnector mKeyId = %s", keyId));
    }


    /**
     * 获取int值(小端)
     */
    public static int readIntLE(byte[] b, int index) throws StringIndexOutOfBoundsException {
        // Assembles four bytes least-significant first, masking each to stop sign extension; e.g.
        // {0x01, 0x02, 0x03, 0x04} at index 0 gives 0x04030201. Needs index + 3 to lie inside the
        // array.
        return (
                ((b[index] << 0) & 0x000000FF) |
                ((b[index + 1] << 8) & 0x0000FF00) |
                ((b[index + 2] << 16) & 0x00FF0000) |
                ((b[index + 3] << 24) & 0xFF000000)
        );
    }

    /**
     * Derives key bytes from the ECDH secret with an HMAC-SHA256 key deriver, a fixed salt and a
     * fixed info string; changing the salt, info or length changes every derived key, and a
     * missing algorithm returns null.
     */
    private byte[] deriveSessionKey(byte[] sharedData) {
        try {
            final String algorithm = "HmacSHA256";
            byte[] salt = "smartcfg-share-salt".getBytes();
            byte[] sharedInfo = "smartcfg-share-info".getBytes();

            HmacKeyDeriver kdf = HmacKeyDeriver.getInstance(algorithm);
            kdf.init(sharedData, salt);

            // 64 bytes are requested, though sendEncryptedData only uses bytes 16 to 31.
            return kdf.derive(sharedInfo, 64);
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The final verdict arrives as a notification on the write characteristic: MSG_TYPE_1 succeeds
     * with the session key in the bundle, MSG_TYPE_2 gives -24, MSG_TYPE_3 gives -18 and the
     * shared error response gives -16. Any other value is ignored and the timeout stays armed, so
     * it ends in -7 if nothing else comes.
     */
    private void handleStep10Response(byte[] data) {
        if (isAborted()) {
            finish(-2);
        } else {
            LogHelper.logInfo(TAG +" Process Step 10 ..., value = " + Arrays.toString(data));
            if (ByteArrays.prefixEquals(data, MSG_TYPE_1)) {
                // Each matched branch cancels the pending timeout so it cannot fire finish(-7)
                // after the result.
                handler.removeMessages(MSG_TIMEOUT);
                bundle.putByteArray("session_key", sessionKey);
                finish(0);
            } else if (ByteArrays.prefixEquals(data, MSG_TYPE_2)) {
                handler.removeMessages(MSG_TIMEOUT);
                finish(-24);
            } else if (ByteArrays.prefixEquals(data, MSG_TYPE_3)) {
                handler.removeMessages(MSG_TIMEOUT);
                finish(-18);
            }else if (ByteArrays.prefixEquals(data, AsyncResultCallback.ERROR_RESPONSE)) {
                handler.removeMessages(MSG_TIMEOUT);
                finish(-16);
            }
        }
    }


    private void sendStep1Request() {
        // An empty array replaces any earlier token for this MAC before the new login starts.
        CloudKeyStore.saveTokenBytes(getMac(), "".getBytes());
            // Base-class step 1 request; success continues to step 2 and any failure ends with
            // -27.
            requestStep1(new StepCallback() {
                @Override
                public void onResult(final int status, final Void res) {
                    LogHelper.logInfo(TAG+" Step 1 onResponse: " + ErrorCodeFormatter.format(status));
                    if (status == 0) {
                        sendStep2Request();
                    } else {
                        finish(-27);
                    }
                }
            });

    }

    private void sendStep2Request() {
        if (isAborted()) {
            finish(-2);
        } else {
            LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 2 ...");
            // Base-class step 2 request; success moves to runStep3, failure ends with -27.
            requestStep2(new StepCallback() {
                @Override
                public void onResult(final int status, final Void res) {
                    LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Step 2 onResponse: " + ErrorCodeFormatter.format(status));
                    if (status == 0) {
                        runStep3();
                    } else {
                        finish(-27);
                    }
                }
            });
        }
    }

    private void runStep3() {
        if (isAborted()) {
            finish(-2);
        } else {
            LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 3 ...");
            // A new key pair is made on every attempt, so a public key from an earlier attempt is
            // never reused.
            keyPair = EcdsaCrypto.generateKeyPair();
            SharedPreferences sharedPreferences = PrefsHelper.getSharedPrefs(AppContextHolder.getContext(), PREF_DEVICE_CERT);
            String certStr = sharedPreferences.getString(getMac(), "");
            if (!TextUtils.isEmpty(certStr)) {
                // The cached key is decoded on the curve of the freshly generated key, so the
                // device key must use the same curve.
                ECKey localKey = (ECPublicKey) keyPair.getPublic();
                try {
                    certPublicKey = EcKeyCodec.decodePoint(ByteArrays.hexToBytes(certStr), localKey.getParams());
                } catch (Exception e) {
                    // A decode failure is only logged and leaves certPublicKey unchanged.
                    e.printStackTrace();
                }
            }
            // MSG_TYPE_5 tells the device a cached certificate key exists; MSG_TYPE_6 is sent when
            // none was stored or it did not decode, and the device then sends its certificates.
            byte[] command = certPublicKey == null ? MSG_TYPE_6 : MSG_TYPE_5;
            BleSession.getInstance().write(getMac(), BleUuids.SERVICE_UUID,
                    BleUuids.CHAR_WRITE_UUID, command, new ResponseHandler2() {
                        @Override
                        public void onResult(final int status, final Void result) {
                            LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Step 3 onResponse: " + ErrorCodeFormatter.format(status));
                            if (status == 0) {
                                runStep4();
                            } else {
                                // A failed write ends with -28, the code used for every send
                                // failure in the later steps too.
                                finish(-28);
                            }
                        }
                    });
        }
    }

    private void runStep4() {
        if (isAborted()) {
            finish(-2);
        } else {
            LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 4 ...");
            PublicKey publicKey = keyPair.getPublic();
            byte[] keyBytes = EcdsaCrypto.encodePublic(publicKey);
            // Sends this side's encoded public key as packet type 0x03; a false return from
            // sendPacket or a non-zero status ends with -28.
            if (!sendPacket(keyBytes, 0x03, new BleResponse() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onResponse(int status, Bundle extData) throws RemoteException {
                    LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Step 4 onResponse: " + ErrorCodeFormatter.format(status));
                    if (status == 0) {
                        handler.removeMessages(MSG_TIMEOUT);
                        // The timeout now covers the wait for the device's certificates or public
                        // key, which arrive through onChannelRead.
                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
                    } else {
                        finish(-28);
                    }
                }
            })) {
                finish(-28);
            }
        }
    }

    /**
     * Step 8 checks the device's signature over the ECDH shared secret and derives sessionKey only
     * when it is valid. Every failure returns false rather than throwing, and onChannelRead turns
     * that into -23.
     */
    private boolean verifySignature(byte[] signatureBytes) {
        LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 8 ...");
        // The timeout is stopped here and re-armed only in sendEncryptedData; a false result ends
        // the login directly.
        handler.removeMessages(MSG_TIMEOUT);
        if (peerPublicKey == null) {
            return false;
        }
        PublicKey publicKey = certPublicKey;
        // Without a cached key both certificates are needed; a cached key alone is enough and
        // skips the chain checks.
        if (publicKey == null && (deviceCert == null || manufactureCert == null)) {
            return false;
        }

        if (publicKey == null) {
            // The chain is checked top-down: root to manufacturer certificate, then manufacturer
            // certificate to device certificate.
            if (!CertChecker.verifyCert(CertChecker.getRootCert(), manufactureCert)) {
                LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector MijiaManufactureCERT is invalid");
                return false;
            }

            if (!CertChecker.verifyCert(manufactureCert, deviceCert)) {
                LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector MijiaDeviceCert is invalid");
                return false;
            }

            // The verified device key is cached as hex by MAC before the signature is checked, so
            // the next login sends MSG_TYPE_5 and skips this block.
            SharedPreferences preferences = PrefsHelper.getSharedPrefs(AppContextHolder.getContext(), PREF_DEVICE_CERT);
            SharedPreferences.Editor editor = preferences.edit();
            certPublicKey = deviceCert.getPublicKey();
            byte[] certBytes = EcKeyCodec.encodePublicKey((ECPublicKey) certPublicKey);
            editor.putString(getMac(), ByteArrays.toHex(certBytes));
            editor.apply();
        }

        // ECDH between the device's ephemeral key and this side's private key; a null result fails
        // the check.
        Key sharedKey = EcdsaCrypto.deriveSharedSecret(peerPublicKey, keyPair.getPrivate());
        if (sharedKey == null) {
            return false;
        }

        try {
            // Any exception from converting or verifying the signature is caught below and returns
            // false.
            byte[] signature = EcdsaCrypto.convertSignature(signatureBytes);
            boolean isValid = EcdsaCrypto.isSignatureValid(sharedKey.getEncoded(), signature, certPublicKey);
            LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector isEcdsaSignatureValid  : " + isValid);
            if (!isValid) {
                return false;
            }

            // The session key comes from the same shared secret the device signed.
            sessionKey = deriveSessionKey(sharedKey.getEncoded());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void handleStep5PublicKey(byte[] publicKeyBytes) {
        LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 5 ...");
        // The raw device key is also kept as a separate copy of the input.
        devicePublicKeyBytes = Arrays.copyOf(publicKeyBytes, publicKeyBytes.length);
        int publicKeySize = publicKeyBytes.length;
        // The device sends raw coordinates without the 0x04 prefix; adding it makes a 65-byte
        // uncompressed point, so the input must be at most 64 bytes.
        byte[] keyBytes = new byte[65];
        keyBytes[0] = 0x04;
        System.arraycopy(publicKeyBytes, 0, keyBytes, 1, publicKeySize);
        // parse ec public key from raw data
        ECKey localKey = (ECPublicKey) keyPair.getPublic();
        try {
            // On failure peerPublicKey stays null and verifySignature later returns false.
            peerPublicKey = EcKeyCodec.decodePoint(keyBytes, localKey.getParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeMessages(MSG_TIMEOUT);
        // The timeout is re-armed for the signature packet that follows.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
    }

    private void sendEncryptedData() {
        if (isAborted()) {
            finish(-2);
        } else {
            LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 9 ...");
            // Needs sessionKey to hold at least 32 bytes; deriveSessionKey gives 64.
            byte[] encryptKey = Arrays.copyOfRange(sessionKey, 16, 32);
            byte[] iv =  new byte[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
            byte[] cloudTokenBytes = ByteArrays.hexToBytes(cloudToken);
            String userKeyHex = ByteArrays.base36ToHex32(userKeyStr);
            LogHelper.logInfo(TAG+"hexString2 : " + userKeyHex.length());
            byte[] userKeyBytes = ByteArrays.hexToBytes(userKeyHex);
            byte[] encryptData;
            try {
                byte[] userTokenBytes = EcdsaCrypto.generateUserToken(userKeyBytes, cloudTokenBytes);
                // The plaintext is the decoded cloud token followed by the user token made from
                // the user key and that cloud token.
                byte[] tokenBytes = ByteArrays.concat(cloudTokenBytes, userTokenBytes);
                // Bytes 4-7 and 8-11 of the cloud token are read little-endian only for logging;
                // e.g. bytes 10 00 00 00 at offset 8 log a key id of 16.
                int createTime = readIntLE(ByteArrays.hexToBytes(cloudToken), 4);
                int tokenKeyId = readIntLE(ByteArrays.hexToBytes(cloudToken), 8);
                LogHelper.logInfo(TAG+" create_time : " + createTime);
                LogHelper.logInfo(TAG+" key_id : " + tokenKeyId);
                LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++  ");
                encryptData = EcdsaCrypto.encrypt( encryptKey, iv, tokenBytes);
            } catch (GeneralSecurityException e) {
                // Any crypto failure leaves encryptData null, which ends with -28 below.
                encryptData = null;
            }
            LogHelper.logInfo( TAG+ " encryptDataStr :  " + ByteArrays.toHex( encryptData ) );
            if (encryptData != null) {
                handler.removeMessages(MSG_TIMEOUT);
                // The timeout is armed before sending so it also covers the wait for the step 10
                // notification.
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
                if (!sendPacket(encryptData, 0x06, new BleResponse() {
                    @Override
                    public IBinder asBinder() {
                        return null;
                    }

                    @Override
                    public void onResponse(int status, Bundle extData) throws RemoteException {
                        // Only a failed send is acted on; on success the verdict comes later
                        // through onCharacteristicNotify.
                        if (status != 0) {
                            finish(-28);
                        }
                    }
                })) {
                    finish(-28);
                }
            } else {
                finish(-28);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only MSG_TIMEOUT is handled: a step got no reply within 15 seconds, so the login ends
        // with -7.
        switch (msg.what) {
            case MSG_TIMEOUT:
                LogHelper.logDebug("BleSecurityDoubleFactorSharedLoginConnector notify timeout");
                finish(-7);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCharacteristicNotify(UUID service, UUID characteristic, byte[] value) {
        // Notifications on the write characteristic carry the step 10 verdict, those on the notify
        // characteristic go to the base class, and all others are dropped.
        if (service.equals(BleUuids.SERVICE_UUID) && characteristic.equals(BleUuids.CHAR_WRITE_UUID)) {
            handleStep10Response(value);
        } else if (service.equals(BleUuids.SERVICE_UUID) && characteristic.equals(BleUuids.CHAR_NOTIFY_UUID)) {
            super.onCharacteristicNotify(service, characteristic, value);
        }
    }

    @Override
    public void processStep1() {
        if (isAborted()) {
            finish(-2);
        } else {
            LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 1 ...");
            // The device's did is required for the cloud request; an empty one ends with -12
            // before any network call.
            final String did = CloudKeyStore.getPropDid(getMac());
            if (TextUtils.isEmpty(did)) {
                LogHelper.logWarning("BleSecurityDoubleFactorSharedLoginConnector did is empty");
                finish(-12);
                return;
            }

            // 请求云端获取cloudToken
            ShareKeyApi.fetchShareKey(did,Integer.parseInt(keyId), new ResultCallback<JSONObject, ErrorInfo>() {
                @Override
                public void onFailure(ErrorInfo error) {
                    LogHelper.logWarning("BleSecurityDoubleFactorSharedLoginConnector fetch share key failed" + (error != null ? error.getDescription() : ""));
                    // An expired share key (error code -6 with "key is out of date" in the
                    // description) ends with -18, the same code as a MSG_TYPE_3 reply; every other
                    // failure gives -19.
                    if( error!=null && error.getCode() == -0x06 && error.getDescription()!=null && error.getDescription().contains("key is out of date")) {
                        finish(-18);
                    } else {
                        finish(-19);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {

                    String tempCloudToken = "";
                    if (response != null) {
                        tempCloudToken = response.optString("cloud_token");
                    }
                    // A null response or an empty cloud_token also ends with -19.
                    if (TextUtils.isEmpty(tempCloudToken)) {
                        LogHelper.logWarning("BleSecurityDoubleFactorSharedLoginConnector cloudToken is empty......");
                        finish(-19);
                        return;
                    }
                    // cloudToken must be set before step 1 starts, because sendEncryptedData reads
                    // it later.
                    cloudToken = tempCloudToken;
                    sendStep1Request();

                }
            });
        }
    }

    @Override
    public void onChannelRead(byte[] value, int responseStep) {
        if (isAborted()) {
            finish(-2);
        } else {
            // Device replies are dispatched by step: 1 device certificate, 2 manufacturer
            // certificate, 3 device public key, 4 signature; other steps are ignored.
            switch (responseStep) {
                case 1:
                    receiveDeviceCert(value);
                    break;
                case 2:
                    receiveManufactureCert(value);
                    break;
                case 3:
                    handleStep5PublicKey(value);
                    break;
                case 4:
                    // A valid signature moves straight to step 9; a failed check ends with -23.
                    if (verifySignature(value)) {
                        sendEncryptedData();
                    } else {
                        finish(-23);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public void receiveDeviceCert(byte[] certBytes) {
        LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 6 ...");
        ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            // A parse failure is only logged and leaves deviceCert unchanged; with no cached key,
            // verifySignature then rejects a null certificate.
            deviceCert = (X509Certificate) cf.generateCertificate(bais);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        handler.removeMessages(MSG_TIMEOUT);
        // Each received packet re-arms the 15-second timeout for the next one.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
    }

    public void receiveManufactureCert(byte[] manufactureCertBytes) {
        LogHelper.logInfo("BleSecurityDoubleFactorSharedLoginConnector Process Step 7 ...");
        ByteArrayInputStream bais = new ByteArrayInputStream(manufactureCertBytes);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            // Parsed the same way as the device certificate; verifySignature checks this one
            // against the root certificate and uses it to check deviceCert.
            manufactureCert = (X509Certificate) cf.generateCertificate(bais);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
    }
}
