/*
 * Runs an AsyncTask on the shared BackgroundExecutor rather than AsyncTask's default executor,
 * passing params straight through.
 */
package app.util5;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import app.thread.BackgroundExecutor;

@SuppressLint("NewApi")
public abstract class AsyncTaskUtil {
	public static <Params, Progress, Result> void executeAsync(AsyncTask<Params, Progress, Result> task, Params... params) {
    task.executeOnExecutor(BackgroundExecutor.getExecutor(), params);
	}
}
