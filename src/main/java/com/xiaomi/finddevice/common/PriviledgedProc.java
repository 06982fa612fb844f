package com.xiaomi.finddevice.common;

import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import miui.cloud.common.XLogger;

/**
 * Operations that only work when the app runs as a privileged system process: reading the files
 * an old version kept under /data/miui, and publishing a binder in the system ServiceManager.
 */
public class PriviledgedProc {

    /**
     * Returns the whole file, or null when it does not exist or cannot be read.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException | SecurityException e) {
            XLogger.loge("Failed to read " + path, e);
            return null;
        }
    }

    /**
     * Registers service under name in android.os.ServiceManager (a hidden API, called by
     * reflection).
     */
    public static void addService(String name, IBinder service) throws OperationFailedException {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method addService = serviceManager.getMethod("addService", String.class, IBinder.class);
            addService.invoke(null, name, service);
        } catch (Exception e) {
            throw new OperationFailedException("addService " + name + " failed", e);
        }
    }

    public static class OperationFailedException extends Exception {
        public OperationFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
