package app.ui.share;

import android.app.Activity;
import android.view.View;

/**
 * Callback for reporting a click on a view under an event key.
 */
public interface ClickTracker {
	/**
	 * Tracks a click on a view.
	 * @param context the corresponding Activity
	 * @param view the clicked view
	 * @param key the event key
	 */
    void trackEvent(Activity context, View view, String key);
}
