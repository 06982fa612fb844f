package com.xiaomi.finddevice.coreserver;

/**
 * Runs one mission at a time on its own thread. Events posted for a mission come back to the
 * listener the mission registered, on that thread.
 */
public interface MissionRunner {

    void addCloseListener(MissionEndListener listener);

    void addEventListener(Mission mission, MissionHandleListener listener);

    void execMission(Mission mission);

    int getState();

    void missionEnd(Mission mission);

    void postEvent(Mission mission, int eventId, Object param);

    void postEventDelay(Mission mission, int eventId, Object param, long delayTime);

    void release();

    void removeEvent(Mission mission, int eventId);
}
