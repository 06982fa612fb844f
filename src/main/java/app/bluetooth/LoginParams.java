/*
 * Builds a new Bundle of fixed login options on every call, so each caller can change its copy
 * without affecting others.
 */
package app.bluetooth;

import android.os.Bundle;

public class LoginParams {
    public static Bundle createLoginBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("service_id", "micloudfind");
        bundle.putBoolean("extra_is_use_fido2_confirm", true);
        bundle.putString("extra_fido2_scene", "mifind");
        bundle.putBoolean("verify_only", false);
        bundle.putBoolean("skip_login_pre_page", true);
        return bundle;
    }
}
