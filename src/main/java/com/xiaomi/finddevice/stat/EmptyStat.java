/*
 * Statistics sink whose track call drops every event without recording it.
 */
package com.xiaomi.finddevice.stat;

import java.util.Map;

public class EmptyStat extends FindDeviceStatInterface {

    @Override
    public void track(String eventName, Map<String, Object> params) {
        // empty
    }
}
