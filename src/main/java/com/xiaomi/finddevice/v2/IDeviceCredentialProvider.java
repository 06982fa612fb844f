/*
 * Single-method contract that yields a device credential for a context. Callers must handle the
 * interruption, request, HTTP, response, API, IO and service exceptions that get may throw.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;

import account.auth.FindService;

import finddevice.ServiceClient;

import java.io.IOException;

public interface IDeviceCredentialProvider {
    public IDeviceCredential get(Context context)
            throws InterruptedException, FindService.RequestException,
            FindService.HttpException, FindService.ResponseException, FindService.ApiException,
            IOException, ServiceClient.ServiceException;
}
