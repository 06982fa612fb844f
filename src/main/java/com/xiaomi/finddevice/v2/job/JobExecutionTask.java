/*
 * Runs a JobRunnable on AsyncTask's shared thread pool, so several tasks may run in parallel. On
 * the main thread, it passes the runnable's results to the listener, or, if the task was
 * cancelled, the result array given when it was built. AsyncTask calls only one of the two
 * callbacks, so the listener is called once per task.
 */
package com.xiaomi.finddevice.v2.job;

import android.content.Context;
import android.os.AsyncTask;

import job.JobListener;

public class JobExecutionTask extends AsyncTask<Void, Void, JobResult[]> {

    public interface JobRunnable {
        public JobResult[] run();
    }

    public final Context context;
    public final JobRunnable runnable;
    public final JobListener callback;
    public final JobResult[] canceledResults;

    public JobExecutionTask(Context context, JobRunnable runnable, JobListener callback,
            JobResult[] canceledResults) {
        this.context = context;
        this.runnable = runnable;
        this.callback = callback;
        this.canceledResults = canceledResults;
    }

    @Override
    public JobResult[] doInBackground(Void... params) {
        return runnable.run();
    }

    public JobExecutionTask execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    public void onPostExecute(JobResult[] result) {
        callback.onComplete(result);
    }

    @Override
    public void onCancelled() {
        callback.onComplete(canceledResults);
    }
}
