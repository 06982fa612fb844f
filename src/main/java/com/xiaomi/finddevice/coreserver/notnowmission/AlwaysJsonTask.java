/*
 * Task base whose request data must be an org.json JSONObject.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

import com.xiaomi.finddevice.coreserver.Task;

import org.json.JSONObject;

public abstract class AlwaysJsonTask extends Task {
    public AlwaysJsonTask(JSONObject requestData) {
        super(requestData);
    }
}
