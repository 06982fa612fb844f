/*
 * Builds, but does not send, an intent whose action and target package are fixed; setPackage
 * limits delivery to that one package.
 */
package app.cloud.util;

import android.content.Intent;

public class WipeDataIntents {
    public static Intent createConfirmIntent() {
        Intent wipeIntent = new Intent();
        wipeIntent.setAction("com.xiaomi.action.BRIVATOR_WIPE_DATA_CONFIRM");
        wipeIntent.setPackage("com.miui.cloudservice");
        return wipeIntent;
    }
}
