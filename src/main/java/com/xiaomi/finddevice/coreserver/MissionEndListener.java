package com.xiaomi.finddevice.coreserver;

/**
 * Told by a runner, on the runner's thread, that the mission it ran has ended.
 */
public interface MissionEndListener {
    void onMissionEnd(MissionRunner missionRunner, String missionName);
}
