/*
 * Holds a single app-wide manager that binds to a key-chain service, asks it for app keys and
 * keeps the results, and owns an RSA transfer key pair in AndroidKeyStore. Callers run init first;
 * every public lookup then checks that context and namespace are set. Each fetch counts itself in
 * activeCount, binds (waiting up to 30 s for onServiceConnected), sends the namespace and transfer
 * public key with a callback, and stores the returned key. When a request ends, a delayed check
 * unbinds only if no request is active. An expiry broadcast marks the current key stale so the
 * next getAppKey fetches again.
 */
package e2ee;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

import app.e2ee.E2eeException;
import crypto2.CodecUtil;

public class KeyManager implements ServiceConnection {
    public static final String TAG = "AppKeyServiceManager_Log";
    public static final String SERVICE_PACKAGE = "com.miui.cloudservice";
    public static final String SERVICE_ACTION = "com.cloud.action.BRIVATOR_KEYCHAIN";
    /**
     * 30 * 1000 = 30000 ms; used both as the longest wait for a connection and as the delay before
     * each idle check.
     */
    public static final long BIND_TIMEOUT_MS = 30 * 1000;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    public static volatile KeyManager instance;
    /**
     * Latest key from fetchAppKey; getAppKey returns it while appKeyValid is true.
     */
    public volatile AppKey appKey;
    /**
     * Cleared by markExpired; set again by getAppKey after a fetch that yields a non-null key.
     */
    public volatile boolean appKeyValid;
    /**
     * Guards only the refetch in getAppKey, so concurrent callers trigger one fetch.
     */
    public final Object lock = new Object();
    /**
     * Keys by version; every read and write synchronizes on this map itself.
     */
    public final Map<Long, AppKey> appKeyCache = new HashMap<>();
    /**
     * One monitor per version, guarded by this object's monitor in getKeyLock and clearCache.
     */
    public final Map<Long, Object> keyLocks = new HashMap<>();
    /**
     * Number of requests in progress plus callers holding lock(); unbindIfIdle unbinds only at
     * zero.
     */
    public final AtomicInteger activeCount = new AtomicInteger();
    public String nameSpace;
    public Context context;
    public KeyChainService service;
    /**
     * True from a successful bindService request until unbindIfIdle or a disconnect clears it.
     */
    public volatile boolean bound;

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        // Runs under the same monitor as bindService; the waiting thread released it by calling
        // wait, which lets this callback in.
        service = KeyChainService.KeyChainServiceStub.asInterface(binder);

        // Wakes the thread blocked in bindService so it sees the new service and returns it.
        notifyAll();

        registerExpiryReceiver();

        Log.i(TAG, "onServiceConnected");
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName className) {
        service = null;
        // 不主动重连，下次再调用会重新绑定
        bound = false;
        // The receiver is registered on each connect, so it is removed here as well.
        unregisterExpiryReceiver();

        Log.i(TAG, "onServiceDisconnected");
    }


    /**
     * The instance is created without a context; init must follow before any lookup.
     */
    public static KeyManager getInstance() {
        if (instance == null) {
            synchronized (KeyManager.class) {
                if (instance == null) {
                    instance = new KeyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when the system refuses the bind, and throws RemoteException when no connection
     * arrives within 30000 ms. The wait happens under this monitor, which callers of unbindIfIdle
     * also need. The system delivers connection callbacks on the main thread, so calling this
     * there would block for the whole timeout.
     */
    public final synchronized KeyChainService bindService() throws InterruptedException, RemoteException {
        if (!bound) {
            Intent intent = new Intent();
            intent.setAction(SERVICE_ACTION);
            intent.setPackage(SERVICE_PACKAGE);
            boolean result = context.bindService(intent, this, Context.BIND_AUTO_CREATE);

            // 绑定失败
            if (!result) {
                return null;
            } else {
                bound = true;
            }
        }

        // Skipped when already connected; after a disconnect bound is false, so a new bind starts
        // first.
        if (service == null) {
            wait(BIND_TIMEOUT_MS);
        }

        // wait returns on notify or timeout; this single check decides which happened.
        if (service == null) {
            throw new RemoteException("bind service time out");
        }

        return service;
    }

    public void init(Context context, String nameSpace) {
        this.nameSpace = nameSpace;
        // The application context is kept so that a short-lived component passed in is not
        // retained.
        this.context = context.getApplicationContext();
    }

    public final void registerExpiryReceiver() {
        IntentFilter filter = new IntentFilter("com.cloud.e2ee.E2EE_STATUS_CHANGED");
        // From API 33 the export flag is passed explicitly so broadcasts from other apps can reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(expiryReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(expiryReceiver, filter);
        }
    }

    /**
     * Clears cached versions and their locks; the current key and appKeyValid are left as they
     * are.
     */
    public void clearCache() {
        checkInit();
        synchronized (appKeyCache) {
            appKeyCache.clear();
        }
        synchronized (this) {
            keyLocks.clear();
        }
    }

    public void markExpired() {
        checkInit();
        Log.i(KeyManager.TAG, "set appkey expired");
        // Only the flag changes; the next getAppKey fetches a new key, and versioned entries
        // remain cached.
        appKeyValid = false;
    }

    public final void unregisterExpiryReceiver() {
        context.unregisterReceiver(expiryReceiver);
    }

    public final BroadcastReceiver expiryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive");
            markExpired();
        }
    };

    public static class KeyStoreHelper {
        public static final String TRANSFER_KEY_ALIAS = "e2ee.transferkey";

        /**
         * Checked E2eeException from the key store is passed on unchanged through rethrow, so this
         * method declares nothing.
         */
        public static String getTransferKey() {
            try {
                return getOrCreateTransferKey();
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        public static PrivateKey getPrivateKey() {
            try {
                return loadPrivateKey();
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        public static KeyStore loadKeyStore() throws E2eeException {
            try {
                // AndroidKeyStore must be loaded with null before entries can be read.
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                return keyStore;
            } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
                throw new E2eeException(-500, e);
            }
        }

        /**
         * Static synchronized so two threads cannot both create the pair. Returns the existing
         * entry's public key, otherwise generates an RSA pair inside AndroidKeyStore for
         * encryption and decryption with OAEP padding and a SHA-1 digest. The private key never
         * leaves the key store.
         */
        public static synchronized String getOrCreateTransferKey() throws E2eeException {
            KeyStore keyStore = loadKeyStore();

            try {
                // getEntry returns null when the alias does not exist, which falls through to
                // creation.
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(TRANSFER_KEY_ALIAS, null);
                if (entry != null) {
                    Certificate cert = entry.getCertificate();
                    return encodePublicKey(cert.getPublicKey());
                }
            } catch (KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
                throw new E2eeException(-500, e);
            }

            try {
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(TRANSFER_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setDigests(KeyProperties.DIGEST_SHA1).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP).setBlockModes(KeyProperties.BLOCK_MODE_ECB).setCertificateSerialNumber(BigInteger.TEN).setCertificateSubject(new X500Principal("CN=" + TRANSFER_KEY_ALIAS)).build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                generator.initialize(spec);

                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(TRANSFER_KEY_ALIAS, null);
                if (entry != null) {
                    Certificate cert = entry.getCertificate();
                    return encodePublicKey(cert.getPublicKey());
                }

                // Generating stores the pair under the alias, so later calls take the early return
                // above.
                PublicKey publicKey = generator.generateKeyPair().getPublic();
                return encodePublicKey(publicKey);
            } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | NoSuchProviderException e) {
                throw new E2eeException(-500, e);
            }
        }

        /**
         * getEncoded gives the X.509 SubjectPublicKeyInfo bytes. URL-safe Base64 without padding
         * or line breaks turns 3 bytes into 4 characters and 1 byte into 2 characters instead of
         * 4.
         */
        public static String encodePublicKey(PublicKey publicKey) {
            byte[] key = publicKey.getEncoded();
            return CodecUtil.encode(key, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }

        public static PrivateKey loadPrivateKey() throws E2eeException {
            KeyStore keyStore = loadKeyStore();
            try {
                // getKey returns null when no pair exists yet, reported here as an E2eeException
                // with code -500.
                PrivateKey key = (PrivateKey) keyStore.getKey(TRANSFER_KEY_ALIAS, null);
                if (key == null) {
                    throw new E2eeException(-500, "not init e2ee transferKey");
                }

                return key;
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
                throw new E2eeException(-500, e);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast is unchecked, so the original throwable is thrown as it is; callers write
            // throw rethrow(e) so the compiler sees the path end.
            throw (T) thrown;
        }
    }

    /**
     * Replaces only the encrypted app key field with its decrypted value and keeps all other
     * fields. A missing field or invalid JSON throws JSONException.
     */
    public String decryptJsonAppKey(String jsonText) throws JSONException, E2eeException {
        JSONObject json = new JSONObject(jsonText);

        String decryptAppKey = json.getString(AppKey.DECRYPT_APPKEY_KEY);
        decryptAppKey = rsaDecrypt(decryptAppKey);
        json.put(AppKey.DECRYPT_APPKEY_KEY, decryptAppKey);

        return json.toString();
    }

    public final String rsaDecrypt(String encryptedData) throws E2eeException {
        try {
            PrivateKey privateKey = KeyStoreHelper.getPrivateKey();

            // Without explicit parameters OAEPPadding uses SHA-1, matching the digest the transfer
            // key was created with.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Input and output use the same Base64 variant as the public key; the plaintext bytes
            // are re-encoded, not turned into text.
            byte[] keyData = cipher.doFinal(CodecUtil.decode(encryptedData, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));

            return CodecUtil.encode(keyData, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            // Only cipher failures become code -400; key store failures from getPrivateKey keep
            // code -500.
            throw new E2eeException(-400, e);
        }
    }

    /**
     * The decrypt flag chooses requestAppKey or requestEncryptAppKey; both send the namespace and
     * transfer public key. A failed bind returns without changing appKey.
     */
    public void fetchAppKey(boolean decrypt) throws E2eeException, InterruptedException {
        GetAppKeyCallback callback = CallbackPool.obtain();
        String transferKey = KeyStoreHelper.getTransferKey();
        boolean isReuse = true;
        try {
            // Counted before binding so an idle check scheduled by an earlier request sees this
            // one and keeps the binding.
            activeCount.incrementAndGet();
            KeyChainService service = bindService();
            if (service == null) {
                Log.i(TAG, "bind service failed, return");
                return;
            }

            if (decrypt) {
                service.requestAppKey(nameSpace, transferKey, callback);
            } else {
                service.requestEncryptAppKey(nameSpace, transferKey, callback);
            }

            appKey = callback.getAppKey();
            cacheAppKey(appKey);
        } catch (RemoteException e) {
            // A callback from a failed remote call is not returned to the pool.
            isReuse = false;
            throw new E2eeException(-200, e.getMessage());
        } finally {
            if (isReuse) {
                callback.resetLatch();
                CallbackPool.release(callback);
            }
            activeCount.decrementAndGet();
            // Runs on every exit, including a failed bind, so each request schedules one idle
            // check.
            scheduleUnbind();
        }
    }

    public final void checkInit() {
        if (context == null || nameSpace == null) {
            throw new IllegalArgumentException("context is null or nameSpace is null");
        }
    }

    /**
     * Double-checked on the volatile flag: with two concurrent callers, the first fetches and the
     * second finds appKeyValid true. A fetch that yields null leaves the flag false, so the next
     * call tries again.
     */
    public AppKey getAppKey() throws E2eeException, InterruptedException {
        checkInit();
        if (!appKeyValid) {
            synchronized (lock) {
                if (!appKeyValid) {
                    fetchAppKey(true);
                    appKeyValid = appKey != null;
                }
            }
        }

        return appKey;
    }

    /**
     * Returns a cached key without locking. Fetches for different versions run in parallel, while
     * callers for the same version wait on one lock and reuse the first result.
     */
    public AppKey getAppKeyByVersion(long version) throws E2eeException, InterruptedException {
        checkInit();

        AppKey key = getCachedAppKey(version);
        if (key != null) {
            return key;
        }

        Object lock = getKeyLock(version);

        synchronized (lock) {
            if (getCachedAppKey(version) == null) {
                fetchAppKeyByVersion(version);
            }
        }

        // Null if the service returned no key or a key under another version, since the cache is
        // keyed by the returned key's version.
        return getCachedAppKey(version);
    }

    public final AppKey getCachedAppKey(long version) {
        synchronized (appKeyCache) {
            return appKeyCache.get(version);
        }
    }

    /**
     * Stores the result only in the cache; the appKey here is a local and leaves the current key
     * unchanged.
     */
    public final AppKey fetchAppKeyByVersion(long version) throws E2eeException, InterruptedException {
        AppKey appKey = getCachedAppKey(version);
        if (appKey != null) {
            return appKey;
        }

        GetAppKeyCallback callback = CallbackPool.obtain();
        String transferKey = KeyStoreHelper.getTransferKey();
        boolean isReuse = true;
        try {
            activeCount.incrementAndGet();
            KeyChainService service = bindService();
            if (service == null) {
                Log.i(TAG, "bind service failed, return");
                return null;
            }

            service.requestAppKeyVersion(nameSpace, version, transferKey, callback);
            appKey = callback.getAppKey();
            cacheAppKey(appKey);

            return appKey;
        } catch (RemoteException e) {
            isReuse = false;
            throw new E2eeException(-200, e.getMessage());
        } finally {
            if (isReuse) {
                callback.resetLatch();
                CallbackPool.release(callback);
            }
            activeCount.decrementAndGet();
            scheduleUnbind();
        }
    }

    /**
     * Creates the monitor on first use, so every caller for one version gets the same object until
     * clearCache.
     */
    public final synchronized Object getKeyLock(long version) {
        Object lock = keyLocks.get(version);
        if (lock == null) {
            lock = new Object();
            keyLocks.put(version, lock);
        }

        return lock;
    }

    public final void cacheAppKey(AppKey appKey) {
        // Null results are skipped, so a failed fetch leaves no entry.
        if (appKey != null) {
            synchronized (appKeyCache) {
                appKeyCache.put(appKey.version, appKey);
            }
        }
    }

    /**
     * Counts the caller as an active request, so the binding stays while it works; pair with
     * release.
     */
    public void lock() {
        activeCount.incrementAndGet();
    }

    /**
     * Ends a lock. As after every request, one idle check runs BIND_TIMEOUT_MS later.
     */
    public void release() {
        activeCount.decrementAndGet();
        scheduleUnbind();
    }

    public final void scheduleUnbind() {
        // Each call makes its own single-thread scheduler. After shutdown the already scheduled
        // delayed task still runs, then the thread ends. A request ending at time t is checked at
        // t + 30000 ms.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.schedule(this::unbindIfIdle, BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    /**
     * unbindService does not trigger onServiceDisconnected, so bound and service are cleared here.
     * A request started after scheduling keeps activeCount above zero and the binding alive.
     */
    public final synchronized void unbindIfIdle() {
        // With two overlapping requests, the first one's check finds activeCount 1 and leaves the
        // binding; the second one's check unbinds.
        if (service != null && bound && activeCount.get() == 0) {
            Log.i(KeyManager.TAG, "unbind keychain service");
            context.unbindService(this);
            bound = false;
            service = null;
        }
    }
}
