/*
 * Reads the id from DeviceCredentialTZ on devices whose keystore type is TZ and retries through
 * Retrier with the limits 30000 and 5000; any other device gets an empty string. A
 * ServiceException inside an attempt is reported to Retrier as RetryTimeoutException.
 */
package com.xiaomi.finddevice.common.util;

import android.text.TextUtils;

import com.xiaomi.finddevice.v2.DeviceCredentialTZ;

import finddevice.ServiceClient;

import java.util.concurrent.TimeoutException;

import retry.Retrier;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;

public class TZIdUtil {

    /**
     * An empty string is returned only for non-TZ devices. On a TZ device, an empty or null id and
     * a Retrier TimeoutException both become GetTZIdException. InterruptedException propagates to
     * the caller.
     */
    public static String getId() throws InterruptedException, GetTZIdException {
        if (XDeviceInfo.getKeyStoreTypeUnblocking() != XDeviceInfo.KeyStoreType.TZ) {
            return "";
        }

        try {
            String tzId = Retrier.retry(new Retrier.RetryTask<String>() {
                @Override
                public String attempt(long elapsedMs, long retryCount) throws Retrier.RetryTimeoutException {
                    XLogger.logi("get TZ id, retry count: " + retryCount);
                    try {
                        DeviceCredentialTZ deviceCredentialTZ = DeviceCredentialTZ.get();
                        return deviceCredentialTZ.getFId();
                    } catch (ServiceClient.ServiceException e) {
                        throw new Retrier.RetryTimeoutException();
                    }
                }
            }, 30000, 5000);
            if (TextUtils.isEmpty(tzId)) {
                String errorMsg = "empty TZ id";
                XLogger.loge(errorMsg);
                throw new GetTZIdException(errorMsg);
            }
            return tzId;
        } catch (TimeoutException e) {
            XLogger.loge(e);
            throw new GetTZIdException("TZ service not available");
        }
    }

    public static class GetTZIdException extends Exception {
        public GetTZIdException(String message) {
            super(message);
        }
    }
}
