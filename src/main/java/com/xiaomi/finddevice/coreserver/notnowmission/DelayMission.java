/*
 * Mission carrying a public delayTime that is set in the constructor and can be reassigned later.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

/**
 * 延迟Mission
 */
public abstract class DelayMission extends NotNowMission {

    public long delayTime;

    public DelayMission(MissionStateListener listener, long delayTime) {
        super(listener);
        this.delayTime = delayTime;
    }
}
