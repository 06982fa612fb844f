package com.xiaomi.finddevice.common.util;

import android.text.TextUtils;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceCredentialTZ;

import java.util.concurrent.TimeoutException;

import brivator.compat.v18.utils.BusyWaitUtil;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;

public class TZIdUtil {

    public static String getId() throws InterruptedException, GetTZIdException {
        if (XDeviceInfo.getKeyStoreTypeUnblocking() != XDeviceInfo.KeyStoreType.TZ) {
            return "";
        }

        try {
            String tzId = BusyWaitUtil.busyWait(new BusyWaitUtil.Action<String>() {
                @Override
                public String doAction(long elapsedMs, long retryCount) throws BusyWaitUtil.NotAvailableException {
                    XLogger.logi("get TZ id, retry count: " + retryCount);
                    try {
                        DeviceCredentialTZ deviceCredentialTZ = DeviceCredentialTZ.get();
                        return deviceCredentialTZ.getFId();
                    } catch (MTService.MTServiceNotAvailableException e) {
                        throw new BusyWaitUtil.NotAvailableException();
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
