package app.uiadapter;

import android.text.TextUtils;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

import java.util.concurrent.Callable;

/**
 * Checks behind the sign-in screens, as tasks for an executor.
 */
public class UiRequests {

    /** Told how a check went. */
    public interface CheckCallback {
        void onServerError(CheckSession session, PassThroughErrorInfo errorInfo);

        void onFailed(CheckSession session, String message);

        void onSuccess(boolean usable);
    }

    /** What one check was asked with. */
    public static class CheckSession {
        public final String sid;
        public final String appId;
        public final String locale;

        public CheckSession(String sid, String appId, String locale) {
            this.sid = sid;
            this.appId = appId;
            this.locale = locale;
        }
    }

    /**
     * Whether sign-in through a SNS platform can be used: it can when the app has an application
     * id of that platform ("0" or empty is none). The answer goes to callback and is the task's
     * result; the task still has to be submitted.
     */
    public static CallbackFuture<Boolean> checkSnsAvailable(String sid, String appId, String locale, final CheckCallback callback) {
        final CheckSession session = new CheckSession(sid, appId, locale);
        return new CallbackFuture<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean usable = !TextUtils.isEmpty(session.appId) && !"0".equals(session.appId);
                if (callback != null) {
                    callback.onSuccess(usable);
                }
                return usable;
            }
        });
    }
}
