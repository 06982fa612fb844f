/*
 * Delay mission built without a state listener; subclasses supply only the delay.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

/**
 * 延迟Mission，总是执行
 */
public abstract class AlwaysDelayMission extends DelayMission {

    public AlwaysDelayMission(long delayTime) {
        super(null, delayTime);
    }
}
