// Stand-in for com.google.ar.core.Session of ARCore (outside code; the .aar on Maven Central needs its
// Android-only native library). This host has no ARCore, so creating a Session always fails with
// UnavailableDeviceNotCompatibleException; the other members exist for the callers to compile.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

import java.util.List;

public class Session {
    public Session(Context context) throws UnavailableArcoreNotInstalledException, UnavailableApkTooOldException,
            UnavailableSdkTooOldException, UnavailableDeviceNotCompatibleException {
        throw new UnavailableDeviceNotCompatibleException("ARCore is not supported on this device");
    }

    public Config getConfig() {
        throw new IllegalStateException("no ARCore session");
    }

    public void configure(Config config) {
        throw new IllegalStateException("no ARCore session");
    }

    public List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        throw new IllegalStateException("no ARCore session");
    }

    public void setCameraConfig(CameraConfig config) {
        throw new IllegalStateException("no ARCore session");
    }

    public Frame update() throws CameraNotAvailableException {
        throw new CameraNotAvailableException("no ARCore session");
    }

    public void resume() throws CameraNotAvailableException {
        throw new CameraNotAvailableException("no ARCore session");
    }

    public void pause() {
    }

    public void close() {
    }
}
