/*
 * Extends the credential provider contract with change listeners, each registered with a Handler,
 * and an update operation that takes a caller-supplied handler. updateDeviceCredential passes that
 * handler an IUpdateDeviceCredentialProvider, which exposes both the old and the new credential.
 * The handler can switch between the two through switchToOld and switchToNew.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;
import android.os.Handler;

import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.device.common.TzIdProvider;

import finddevice.ServiceClient;

import java.io.IOException;

public interface IDeviceCredentialManager extends IDeviceCredentialProvider {
    public interface OnChangeListener {
        public void onDeviceCredentialChanged(IDeviceCredential newDC);
    }

    public void addOnChangeListener(OnChangeListener listener, Handler h);

    public void removeOnChangeListener(OnChangeListener listener);

    public void updateDeviceCredential(Context context, IUpdateDeviceCredentialHandler handler)
            throws InterruptedException, FindService.ResponseException,
            FindService.HttpException, FindService.RequestException,
            CloudAuthClient.AuthException, FindService.ApiException,
            IOException, ServiceClient.ServiceException, TzIdProvider.TzIdException;

    public interface IUpdateDeviceCredentialHandler {
        public void doStatusUpdate(IUpdateDeviceCredentialProvider state)
                throws InterruptedException, FindService.ResponseException,
                FindService.HttpException, FindService.RequestException,
                CloudAuthClient.AuthException, FindService.ApiException,
                IOException, ServiceClient.ServiceException, TzIdProvider.TzIdException;
    }
    /**
     * Because this also extends IDeviceCredentialProvider, the update handler can call get on it
     * as well as read the old and new credentials.
     */
    public interface IUpdateDeviceCredentialProvider extends IDeviceCredentialProvider {
        IDeviceCredential getOld();

        IDeviceCredential getNew();

        void switchToOld();

        void switchToNew();
    }
}
