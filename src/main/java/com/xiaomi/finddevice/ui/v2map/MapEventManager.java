/*
 * Process-wide relay for map resume events. One lazily created instance holds a single listener
 * slot and a resume flag, and postResumeEvent hands the event to the current listener on the main
 * thread.
 */
package com.xiaomi.finddevice.ui.v2map;

import android.os.Handler;
import android.os.Looper;

import app.proxy.Logger;

public class MapEventManager {

    public static final String TAG = "MapEventManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    public static volatile MapEventManager instance;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean resumeEnabled;

    public volatile MapResumeListener listener;

    public static MapEventManager getInstance() {
        if (instance == null) {
            synchronized (MapEventManager.class) {
                if (instance == null) {
                    instance = new MapEventManager();
                }
            }
        }
        return instance;
    }

    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    public void postResumeEvent() {
        Logger.log(TAG, "posResumeMapEvent..");
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            // The listener is read again when the posted task runs, because it may have been
            // unregistered after posting.
            if (listener != null) {
                listener.onMapResume();
            }
        });
    }

    public void registerListener(MapResumeListener listener) {
        Logger.log(TAG, "register listener");
        this.listener = listener;
    }

    public void setResumeEnabled(boolean enabled) {
        this.resumeEnabled = enabled;
    }

    public void unregisterListener(MapResumeListener listener) {
        // The slot is cleared only when the same object is passed, so a late unregister from a
        // replaced listener leaves the newer one registered.
        if(this.listener == listener) {
            Logger.log(TAG, "unRegister listener");
            this.listener = null;
        }
    }
}
