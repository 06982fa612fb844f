/*
 * Holds an old and a new device credential and lets callers choose which one get returns. Nothing
 * is selected until switchToNew or switchToOld runs, so get returns null before either call.
 * getNew and getOld always return the stored pair, whatever the current selection.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;

import account.auth.FindService;

import finddevice.ServiceClient;

import java.io.IOException;

public class UpdateDeviceCredentialProvider implements IDeviceCredentialManager.IUpdateDeviceCredentialProvider {

    private final IDeviceCredential mOld;

    private final IDeviceCredential mNew;

    /**
     * Credential that get hands out: null at construction, and afterwards only ever mOld or mNew.
     */
    private IDeviceCredential mCurrent;

    public UpdateDeviceCredentialProvider(IDeviceCredential old, IDeviceCredential newC) {
        mOld = old;
        mNew = newC;
        mCurrent = null;
    }

    @Override
    public IDeviceCredential get(Context context) throws InterruptedException, FindService.RequestException,
        FindService.HttpException, FindService.ResponseException, FindService.ApiException, IOException,
        ServiceClient.ServiceException {
        return mCurrent;
    }

    @Override
    public IDeviceCredential getNew() {
        return mNew;
    }

    @Override
    public IDeviceCredential getOld() {
        return mOld;
    }

    @Override
    public void switchToNew() {
        mCurrent = mNew;
    }

    @Override
    public void switchToOld() {
        mCurrent = mOld;
    }
}
