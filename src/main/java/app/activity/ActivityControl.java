/*
 * Delays finishing an Activity until it is no longer visible. onFinish records the request and
 * onStop clears visibility, and both then call finishIfDone, which posts finish() to the UI thread
 * once both conditions hold.
 */
package app.activity;

import android.app.Activity;

import logging.Logger2;

public class ActivityControl {

    public static final String TAG = "ActivityControl";

    public final Activity activity;

    public boolean finishing;
    public boolean visible;

    public ActivityControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 已请求结束且不可见时，在UI线程关闭Activity
     */
    public final void finishIfDone() {
        if (visible) {
            return;
        }

        // The isFinishing check stops a second finish from being posted. Because visible starts
        // false, calling onFinish before any onStart finishes at once.
        if (finishing && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(activity::finish);
        }
    }

    public void onFinish() {
        finishing = true;

        Logger2.log(TAG, "finish");

        finishIfDone();
    }

    public void onStop() {
        visible = false;

        Logger2.log(TAG, "onStop");

        finishIfDone();
    }

    public void onStart() {
        visible = true;
    }

}
