/*
 * Receives the result of a remote app-key request and lets another thread block until it arrives.
 * onResult stores the code, key and message and then releases the latch. getAppKey waits up to 60
 * seconds, rejects non-zero codes, and decrypts and parses the key through KeyManager and AppKey.
 * The latch opens only once, so resetLatch must run before the object is reused for another
 * request.
 */
package e2ee;

import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import app.e2ee.E2eeException;

public class GetAppKeyCallback extends GetAppKeyCallback2.GetAppKeyCallbackStub {

    public static final String TAG = "OnGetAppKeyCallback";

    public static final int TIMEOUT_MILLIS = 60_000;

    public CountDownLatch latch = new CountDownLatch(1);

    public int resultCode;
    public String appKey;
    public String message;

    public void resetLatch() {
        latch = new CountDownLatch(1);
    }

    public AppKey getAppKey() throws RemoteException, InterruptedException, E2eeException {
        try {
            awaitResult();
            checkResultCode();
            // A zero code with no key means E2EE is off, so the method returns null instead of
            // raising an error.
            if (appKey == null) {
                Log.i(TAG, "E2EE is close, return null");
                return null;
            }
            return AppKey.fromJson(KeyManager.getInstance().decryptJsonAppKey(appKey));
        } catch (JSONException e) {
            throw new E2eeException(-300, e);
        }
    }

    public final void storeResult(String appKey, int resultCode, String message) {
        Log.i(TAG, "remote call success, result code is " + resultCode + ", message is " + message);
        this.resultCode = resultCode;
        this.appKey = appKey;
        this.message = message;
        // The latch is counted down only after all three fields are set, so a thread returning
        // from await sees every value.
        this.latch.countDown();
    }

    public final void awaitResult() throws InterruptedException, E2eeException {
        // A timeout is reported as error code -200, and a JSON parse failure in getAppKey becomes
        // -300.
        if (!latch.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            throw new E2eeException(-200, "remote call timeout.");
        }
    }

    @Override
    public void onResult(String appKey, int resultCode, String message) throws RemoteException {
        storeResult(appKey, resultCode, message);
    }

    public final void checkResultCode() throws E2eeException {
        if (resultCode != 0) {
            throw new E2eeException(resultCode, message);
        }
    }

}
