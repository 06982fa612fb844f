package com.xiaomi.finddevice.coreserver;

/**
 * Receives the events a mission posts to its runner; called on the runner's thread.
 */
public interface MissionHandleListener {
    void onHandle(int eventId, Object param);
}
