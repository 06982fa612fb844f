/*
 * Wraps one background unit of work as an AsyncTask: the runnable runs on a pool thread, and on
 * the main thread the callback receives either its results or, when the task is canceled, the
 * preset canceledResults.
 */
package com.xiaomi.finddevice.v2.job;

import android.content.Context;
import android.os.AsyncTask;

public class BatchJobTask extends AsyncTask<Void, Void, JobExecuteResult[]> {

    public final Context context;
    public final BatchJobBgRunnable runnable;
    public final OnJobExecuteCompletedCallback callback;
    public final JobExecuteResult[] canceledResults;

    public BatchJobTask(Context context, BatchJobBgRunnable runnable, OnJobExecuteCompletedCallback callback, JobExecuteResult[] canceledResults) {
        this.context = context;
        this.runnable = runnable;
        this.callback = callback;
        this.canceledResults = canceledResults;
    }

    @Override
    protected JobExecuteResult[] doInBackground(Void... voids) {
        return runnable.run();
    }

    @Override
    protected void onPostExecute(JobExecuteResult[] jobExecuteResults) {
        callback.onJobExecuteCompleted(jobExecuteResults);
    }

    @Override
    protected void onCancelled() {
        callback.onJobExecuteCompleted(canceledResults);
    }

    // 在AsyncTask线程池中执行
    public BatchJobTask execute() {
        // The pool executor lets per-job tasks run while the batch task that waits on them holds
        // another thread; the default serial executor would queue them behind it forever.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public interface BatchJobBgRunnable {
        JobExecuteResult[] run();
    }
}
