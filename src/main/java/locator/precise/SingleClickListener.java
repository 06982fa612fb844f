/*
 * Click listener that drops clicks arriving within 1000 ms of the last accepted one and passes the
 * rest to onSingleClick.
 */
package locator.precise;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {
    public static final String TAG = "OnSingleClickListener";
    public static final long CLICK_INTERVAL_MS = 1000;

    /**
     * Starts 1001 ms in the past so the first click passes. For example, clicks at 5000, 5600 and
     * 6000 ms run, skip and run.
     */
    public long lastClickTime = SystemClock.elapsedRealtime() - CLICK_INTERVAL_MS - 1;


    @Override
    public final void onClick(View v) {
        long currTime = SystemClock.elapsedRealtime();
        if (currTime - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = currTime;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
