package sync;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The difference between the smart-home server's clock and this device's, read from the Date
 * header of the API host the SDK was started with. Blocks; call it off the main thread.
 */
public final class TimeSync {
    private static final OkHttpClient client = new OkHttpClient();

    private TimeSync() {
    }

    /**
     * (server time minus local time in ms, true), or (0, false) when the host is not set, can't
     * be reached or sends no usable Date.
     */
    public static Pair<Long, Boolean> getTokenState() {
        core.AppContext settings = core.AppContext.get();
        if (settings == null || TextUtils.isEmpty(settings.host)) {
            return new Pair<>(0L, false);
        }
        Request request = new Request.Builder().url("https://" + settings.host + "/").head().build();
        try (Response response = client.newCall(request).execute()) {
            Date date = response.headers().getDate("Date");
            if (date == null) {
                return new Pair<>(0L, false);
            }
            return new Pair<>(date.getTime() - System.currentTimeMillis(), true);
        } catch (Exception e) {
            return new Pair<>(0L, false);
        }
    }
}
