/*
 * Fetches the device's TZ credential id with retries. It returns an empty string on devices whose
 * key store is not TZ, and throws TzIdException when the id is empty or the service times out.
 */
package app.device.common;

import android.text.TextUtils;

import app.proxy.Logger;
import com.xiaomi.finddevice.v2.DeviceCredentialTZ;
import finddevice.ServiceClient;
import retry.Retrier;

import miui.cloud.common.XDeviceInfo;

import java.util.concurrent.TimeoutException;

public class TzIdProvider {

    public static class TzIdException extends Exception {
        public TzIdException(String message) {
            super(message);
        }
    }

    public static String getTzId() throws InterruptedException, TzIdException {
        if (XDeviceInfo.getKeyStoreTypeUnblocking() != XDeviceInfo.KeyStoreType.TZ) {
            return "";
        }
        try {
            String tzId = Retrier.retry(new Retrier.RetryTask<String>() {
                @Override
                public String attempt(long uptimeMillisStart, long retryCount) throws Retrier.RetryTimeoutException {
                    Logger.logDebug("get TZ id, retry count: " + retryCount);
                    try {
                        // A ServiceException from the credential lookup is rethrown as
                        // RetryTimeoutException, the only checked exception that attempt declares;
                        // the retry count is logged on every call to attempt.
                        return DeviceCredentialTZ.get().getFId();
                    } catch (ServiceClient.ServiceException e) {
                        throw new Retrier.RetryTimeoutException();
                    }
                }
            }, 30000, 5000);
            if (!TextUtils.isEmpty(tzId)) {
                return tzId;
            }
            Logger.logError("empty TZ id");
            throw new TzIdException("empty TZ id");
        } catch (TimeoutException e) {
            Logger.logError(e);
            throw new TzIdException("TZ service not available");
        }
    }
}
