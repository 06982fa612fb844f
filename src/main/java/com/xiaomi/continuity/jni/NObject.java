/*
 * Ties a Java object to native data through a long handle. attachNData stores the handle and
 * registers the object in a static map of weak references, so getNObject can find the wrapper from
 * a handle without keeping it alive. Finalization frees the native data, drops the map entry and
 * zeroes the handle.
 */
package com.xiaomi.continuity.jni;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class NObject {

    static {
        // The library must load before any native method runs, including the class-loader
        // registration below.
        System.loadLibrary("micontinuity_sdk");
        setFallbackClassLoader(NObject.class.getClassLoader());
    }

    /**
     * Weak values let wrappers be collected while still registered; lookups prune the dead
     * entries.
     */
    private static final ConcurrentHashMap<Long, WeakReference<NObject>> sNObjMap =
            new ConcurrentHashMap<>();

    private long mNDataHandle;

    private void attachNData(long nHandle) {
        mNDataHandle = nHandle;
        sNObjMap.put(nHandle, new WeakReference<>(this));
    }

    private static native void freeNData(long nHandle);

    private static NObject getNObject(long nDataHandle) {
        NObject nObj = null;
        final WeakReference<NObject> nWRef = sNObjMap.get(nDataHandle);
        if (nWRef != null) {
            nObj = nWRef.get();
            // The wrapper was already collected: remove the stale entry and return null.
            if (nObj == null) {
                sNObjMap.remove(nDataHandle);
            }
        }
        return nObj;
    }

    private long getNDataHandle() {
        return mNDataHandle;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        freeNData(mNDataHandle);
        sNObjMap.remove(mNDataHandle);
        // Zeroing afterwards means getNDataHandle no longer returns the freed handle.
        mNDataHandle = 0L;
    }

    public static native void setClassLoader(ClassLoader loader);

    private static native void setFallbackClassLoader(ClassLoader loader);
}
