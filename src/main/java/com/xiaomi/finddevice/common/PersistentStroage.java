/*
 * Static front for small named byte blobs. It checks arguments and hands the work to
 * PersistentStroageImpl. Writing and clearing require the owner user, and that check comes before
 * the argument checks. A non-owner caller therefore gets NotRunningAsOwnerException even with bad
 * arguments. Reading has no owner check and passes the stored bytes to the caller's handler.
 */
package com.xiaomi.finddevice.common;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.adapter.PersistentStroageImpl;
import com.xiaomi.finddevice.common.util.MultiuserUtils;

public class PersistentStroage {

    public static class BadDataException extends Exception {
        public BadDataException(String msg) {
            super(msg);
        }

        public BadDataException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Receives the stored bytes and throws BadDataException when it cannot use them.
     */
    public interface IDataHandler {
        void onHandleData(byte[] data) throws BadDataException;
    }

    /**
     * A null context throws NullPointerException. A null or empty name, or a null handler, throws
     * IllegalArgumentException.
     */
    public static void readTinyData(Context ctx, String name, IDataHandler dataHandler) {
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        if (TextUtils.isEmpty(name) || dataHandler == null) {
            throw new IllegalArgumentException("TextUtils.isEmpty(name) || dataHandler == null");
        }

        PersistentStroageImpl.readTinyData(ctx, name, dataHandler);
    }

    public static void writeTinyData(Context ctx, String name, byte[] data) throws
            MultiuserUtils.NotRunningAsOwnerException {
        MultiuserUtils.ensureRunAsOwnerUser();

        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        // A zero-length array passes this check; only null is rejected.
        if (TextUtils.isEmpty(name) || data == null) {
            throw new IllegalArgumentException("TextUtils.isEmpty(name) || data == null");
        }

        PersistentStroageImpl.writeTinyData(ctx, name, data);
    }

    public static void clearTinyData(Context ctx, String name) throws
            MultiuserUtils.NotRunningAsOwnerException {
        MultiuserUtils.ensureRunAsOwnerUser();

        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("TextUtils.isEmpty(name)");
        }

        PersistentStroageImpl.clearTinyData(ctx, name);
    }
}
