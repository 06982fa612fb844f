/*
 * Opens phone find and may chain offline find. TaskOpenPhoneFind runs first, and getNextTask
 * supplies TaskOpenPhoneOfflineFind only after that task and only when find is open and a master
 * key is installed. Nothing is supplied after an error.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskOpenPhoneFind;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskOpenPhoneOfflineFind;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.bluetooth.AppKeyManager;

public class OpenPhoneFindMission extends Mission {

    Context context;

    /**
     * @param listener Mission状态监听
     */
    public OpenPhoneFindMission(MissionStateListener listener, Context context) {
        super(listener);
        this.context = context;
    }

    @Override
    public Task createFirstTask() {
        return new TaskOpenPhoneFind(this.context);
    }

    @Override
    public Task getNextTask(Task currentTask, Object result) {
        // All three checks must pass, and they are evaluated in order. Example: after
        // TaskOpenPhoneFind, with find open and a key installed, the offline task is returned.
        // After that offline task finishes, the instanceof test fails and null is returned, which
        // stops the chain at two tasks.
        if (currentTask instanceof TaskOpenPhoneFind &&
            FindDeviceStatusManagerInternal.get(this.context).isOpen() &&
            AppKeyManager.isMasterKeyInstalled(this.context)) {
            return new TaskOpenPhoneOfflineFind(this.context);
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task currentTask, ErrorEvent errorEvent) {
        return null;
    }

}
