/*
 * Exposes end-to-end encryption as a lazily created singleton whose init, taking a context and
 * namespace, must run before the data, stream, key, status and lock methods, which
 * checkInitialized enforces. The data, stream and key calls must also run off the main thread, and
 * the data and stream calls create a new StringCipher or StreamCipher each time. getKeyEntry makes
 * a fresh record key wrapped under the current app key, and the gallery method unwraps one. Key
 * state lives in the shared KeyManager, to which init, lock and release forward.
 */
package app.e2ee;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.InputStream;

import crypto2.HexCodec;
import crypto2.RecordKeys;
import crypto2.ThreadGuard;
import e2ee.AppKey;
import e2ee.DecryptKeyEntry;
import e2ee.EncryptedRecord;
import e2ee.KeyManager;

public class E2eeManager {
    public static final String GALLERY_PACKAGE = "com.miui.gallery";
    public static final String OS_VERSION_PROP = "ro.mi.os.version.code";
    public static final String E2EE_STATUS_KEY = "hyper_cloud_e2ee_status_brivator";
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so no thread sees
     * a half-built manager.
     */
    public static volatile E2eeManager instance;
    public static final String TAG = "E2EEManager_Log";
    /**
     * Set only by init and not cleared by release or lock.
     */
    public boolean initialized;
    public Context context;

    public final KeyManager keyManager;

    public E2eeManager() {
        keyManager = KeyManager.getInstance();
    }

    public static E2eeManager getInstance() {
        if (instance == null) {
            synchronized (E2eeManager.class) {
                if (instance == null) {
                    instance = new E2eeManager();
                }
            }
        }
        return instance;
    }

    public final void checkInitArgs(Context context, String namespace) {
        if (context == null || namespace == null) {
            throw new IllegalArgumentException("context or nameSpace is null");
        }
    }

    public final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("not init E2EE yet");
        }
    }

    public String decryptData(String data, EncryptedRecord encryptedRecord) throws E2eeException, InterruptedException {
        ThreadGuard.assertNotMainThread("decryptData method should not run in main thread");
        checkInitialized();
        return new StringCipher().decrypt(data, encryptedRecord);
    }

    public InputStream decryptStream(InputStream inputStream, EncryptedRecord encryptedRecord) throws E2eeException, InterruptedException {
        ThreadGuard.assertNotMainThread("decryptStream method should not run in main thread");
        checkInitialized();
        return new StreamCipher().decrypt(inputStream, encryptedRecord);
    }

    public String encryptData(String data, EncryptedRecord encryptedRecord) throws E2eeException, InterruptedException {
        ThreadGuard.assertNotMainThread("encryptData method should not run in main thread");
        checkInitialized();
        return new StringCipher().encrypt(data, encryptedRecord);
    }

    public InputStream encryptStream(InputStream inputStream, EncryptedRecord encryptedRecord) throws E2eeException, InterruptedException {
        ThreadGuard.assertNotMainThread("encryptStream method should not run in main thread");
        checkInitialized();
        return new StreamCipher().decrypt(inputStream, encryptedRecord);
    }

    /**
     * Only a context whose package equals GALLERY_PACKAGE may call this; the record key is
     * unwrapped with its IV and app key version, then key and IV both go from hex to raw bytes for
     * the caller.
     */
    public DecryptKeyEntry getDecryptKeyEntryForGallery(EncryptedRecord encryptedRecord) throws E2eeException, InterruptedException {
        ThreadGuard.assertNotMainThread("getDecryptKeyEntryForGallery method should not run in main thread");
        checkInitialized();
        if (!GALLERY_PACKAGE.equals(context.getPackageName())) {
            throw new IllegalArgumentException("only gallery can use this method");
        }
        return new DecryptKeyEntry(HexCodec.decodeToBytes(RecordKeys.decryptRecordKey(encryptedRecord.encryptedRecordKey, encryptedRecord.recordIV, encryptedRecord.appKeyVersion)), HexCodec.decodeToBytes(encryptedRecord.recordIV));
    }

    /**
     * Returns null when the key manager has no app key. Otherwise a random hex IV is made, a new
     * record key is encrypted under the app key with that IV, and the record keeps the wrapped
     * key, the IV and the app key version so decryption can find the same key later.
     */
    public EncryptedRecord getKeyEntry() throws E2eeException, InterruptedException {
        ThreadGuard.assertNotMainThread("getKeyEntry method should not run in main thread");
        checkInitialized();
        AppKey appKey = keyManager.getAppKey();
        if (appKey == null) {
            return null;
        }
        String recordIV = HexCodec.generateRandomKey();
        return new EncryptedRecord(RecordKeys.encryptRecordKey(RecordKeys.generateRecordKey(), appKey.key, recordIV), recordIV, appKey.version);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, String namespace) {
        Log.i(TAG, "init e2ee");
        // Arguments are checked before any field changes, so a rejected call leaves the earlier
        // state untouched.
        checkInitArgs(context, namespace);
        this.context = context;
        keyManager.init(context, namespace);
        initialized = true;
    }

    /**
     * Reads a secure system setting: a stored 0 counts as enabled, any other value or a missing
     * setting as disabled.
     */
    public boolean isE2eeEnabled() {
        checkInitialized();
        try {
            return Settings.Secure.getInt(context.getContentResolver(), E2EE_STATUS_KEY) == 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "not found hyper_cloud_e2ee_status_brivator");
            return false;
        }
    }

    public void lock() {
        checkInitialized();
        keyManager.lock();
    }

    public void release() {
        keyManager.release();
    }
}
