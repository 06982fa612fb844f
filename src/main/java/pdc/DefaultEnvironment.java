/*
 * Supplies server settings for the sync adapter from the Android context. The host is saved to and
 * read from CloudSettings under one fixed key, and a built-in default is used when nothing is
 * stored. The user agent string is built once from the device's build properties and then cached.
 */
package pdc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

import app.cloud.util.CloudSettings;

public class DefaultEnvironment implements OpenPdcSyncServerAdapter.SyncServerConfig {
    public static final String TAG = "DefaultEnvironment";

    public String userAgent;
    public final Context context;

    public DefaultEnvironment(Context context) {
        this.context = context;
    }

    @Override
    public void setHost(String host) {
        CloudSettings.putString(context, "com.xiaomi.opensdk.pdc.host", host);
    }

    @Override
    public String getAccessToken() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getHost() {
        String h = CloudSettings.getString(context, "com.xiaomi.opensdk.pdc.host");
        // An empty stored value also falls back to the default, because TextUtils.isEmpty treats
        // null and "" alike.
        return TextUtils.isEmpty(h) ? "pdc-api.example" : h;
    }

    @Override
    public String getUserAgent() {
        // The string is built on the first call and reused after that. Without synchronization,
        // two threads may each build it, but both get the same text.
        if (userAgent == null) {
            final StringBuilder builder = new StringBuilder();
            builder.append(Build.MODEL)
                    .append("; MIUI/")
                    .append(Build.VERSION.INCREMENTAL);
            try {
                // The alpha flag is read by reflection. If anything fails, such as a missing class
                // or field, the failure is only logged and the user agent is built without the
                // marker.
                Class<?> buildClass = Class.forName("miui.os.Build");
                Field field = buildClass.getField("IS_ALPHA_BUILD");
                boolean isAlphaBuild = (Boolean) field.get(null);
                if (isAlphaBuild) {
                    builder.append(' ').append("ALPHA");
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception in getUserAgent()", e);
            }
            userAgent = builder.toString();
        }
        return userAgent;
    }
}
