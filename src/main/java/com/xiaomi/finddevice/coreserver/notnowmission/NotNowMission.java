/*
 * Shared base of the delay and timer missions; it only forwards the listener to Mission.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

import com.xiaomi.finddevice.coreserver.Mission;

/**
 * 可能不执行的Mission
 */
public abstract class NotNowMission extends Mission {
    public NotNowMission(MissionStateListener listener) {
        super(listener);
    }
}
