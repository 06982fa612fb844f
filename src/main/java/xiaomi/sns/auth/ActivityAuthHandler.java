/*
 * Base for sign-in handlers tied to an Activity: authorize checks the activity and listener,
 * stores the listener for the subclass to report to, then calls performAuth. The lifecycle and
 * result methods do nothing by default, so subclasses override only the ones they need.
 */
package xiaomi.sns.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.account.sns.lib.SNSAuthConfig;

public abstract class ActivityAuthHandler {

    public final SNSAuthConfig config;

    public SnsAuthListener listener;

    public ActivityAuthHandler(SNSAuthConfig config) {
        this.config = config;
    }

    /**
     * Rejects a null, finishing or destroyed activity and a null listener with
     * IllegalArgumentException before anything is stored.
     */
    public void authorize(Activity activity, SnsAuthListener listener) {
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed() || listener == null) {
            throw new IllegalArgumentException("invalid params");
        }
        this.listener = listener;

        performAuth(activity);
    }

    public abstract void performAuth(Activity activity);

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
