/*
 * Deferred condition that completes after a delay by adding an AlarmScheduler task at elapsed
 * realtime plus that delay; destroying it cancels that task.
 */
package app.persistent;

import android.content.Context;
import android.os.SystemClock;

public class DelayCondition extends DeferredCallback {
    public AlarmScheduler.AlarmTask task;

    public DelayCondition() {
    }

    /**
     * cancelTask returns false when the task is already running or completed, and the condition is
     * destroyed either way.
     */
    public void onDestroy(Context context) {
        AlarmScheduler.getInstance().cancelTask(context, this.task);
        super.onDestroy(context);
    }

    public void schedule(Context context, long delayMillis, boolean needWakeup) {
        // Example: a 300000 ms delay at elapsed realtime 1000000 schedules the task for 1300000.
        this.task = AlarmScheduler.getInstance().addTask(context, AlarmScheduler.createNamedTask(String.format("DelayRunCondition", new Object[0]), SystemClock.elapsedRealtime() + delayMillis, needWakeup, new Runnable() {
            public void run() {
                DelayCondition.this.complete();
            }
        }));
    }
}
