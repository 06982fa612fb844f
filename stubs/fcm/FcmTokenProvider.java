// Stand-in for fcm.FcmTokenProvider, the push wrapper's access to the FCM token (push SDK, outside
// this tree): it asks FirebaseMessaging, so on a host without Google Play services the token fetch
// fails the way the SDK fails there.
package fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FcmTokenProvider {
    private static volatile Context sContext;

    private FcmTokenProvider() {
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static void fetchToken(OnCompleteListener<String> listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(listener);
    }

    public static void deleteToken() {
        FirebaseMessaging.getInstance().deleteToken();
    }
}
