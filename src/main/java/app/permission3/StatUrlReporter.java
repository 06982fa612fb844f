/*
 * Passes each URL to AccountManager2.request on one shared background thread, so callers return at
 * once and requests run one at a time in submission order; success logs the URL, and any exception
 * is logged rather than thrown.
 */
package app.permission3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import accountutil.AccountManager2;
import app.proxy.Logger;

public class StatUrlReporter {
    public static final String TAG = "StatURLParamsTask";
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void reportStatUrl(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountManager2.request(url, null, null, null);
                    Logger.log(TAG, "stat url : " + url);
                } catch (Exception e) {
                    Logger.log(TAG, e);
                }
            }
        });
    }

}
