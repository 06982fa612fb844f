/*
 * Becomes satisfied once a delay has passed, by adding an AlarmTaskManager task whose runnable
 * calls satisfied().
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;
import android.os.SystemClock;

/**
 * 倒计时一段时间之后 标记为触发
 */
public class DelayRunCondition extends RunCondition {
    private AlarmTaskManager.AlarmTask mAlarmTask;

    /**
     * 设置倒计时
     */
    public void countdown(Context ctx, long delayMs, boolean needWakeup) {
        // The delay becomes an absolute elapsedRealtime time: 60000 ms requested at elapsed time
        // 10000 runs at 70000.
        mAlarmTask = AlarmTaskManager.get().addTask(
                ctx,
                AlarmTaskManager.buildAlarmTask(
                        String.format("DelayRunCondition"),
                        delayMs + SystemClock.elapsedRealtime(),
                        needWakeup,
                        new Runnable() {
                            @Override
                            public void run() {
                                satisfied();
                            }
                        }));
    }

    @Override
    public void destroy(Context ctx) {
        // cancelTask throws for a task never added or already canceled, so countdown must come
        // first and destroy is called once.
        AlarmTaskManager.get().cancelTask(ctx, mAlarmTask);

        super.destroy(ctx);
    }
}
