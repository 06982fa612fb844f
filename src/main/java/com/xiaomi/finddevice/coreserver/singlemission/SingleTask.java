/*
 * Runs the subclass body in runWhitOutFinish, then calls the inherited doFinish with null once
 * that body returns normally.
 */
package com.xiaomi.finddevice.coreserver.singlemission;

import com.xiaomi.finddevice.coreserver.Task;

public abstract class SingleTask extends Task {

    public SingleTask() {
        super(null);
    }

    @Override
    public void run(Object object) {
        runWhitOutFinish();
        doFinish(null);
    }

    public abstract void runWhitOutFinish();
}
