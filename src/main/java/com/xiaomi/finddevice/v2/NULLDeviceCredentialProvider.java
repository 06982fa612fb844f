/*
 * Satisfies IDeviceCredentialProvider by always returning null from get and never throwing, so any
 * caller handed this provider must cope with a null credential.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;

import account.auth.FindService;

import finddevice.ServiceClient;

import java.io.IOException;

public class NULLDeviceCredentialProvider implements IDeviceCredentialProvider {
    @Override
    public IDeviceCredential get(Context context) throws InterruptedException,
            FindService.RequestException, FindService.HttpException, FindService.ResponseException,
            FindService.ApiException, IOException, ServiceClient.ServiceException {
        return null;
    }
}
