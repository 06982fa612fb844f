/*
 * Holds a volatile sign-error flag that onSignError sets and clearSignError resets, so a change
 * made on one thread is seen by others.
 */
package com.xiaomi.finddevice.v2;

public abstract class AbsDeviceCrendential implements IDeviceCredential {
    private volatile boolean mSignError = false;

    public void clearSignError() {
        mSignError = false;
    }

    @Override
    public boolean hasSignError() {
        return mSignError;
    }

    @Override
    public void onSignError() {
        mSignError = true;
    }
}
