/*
 * Carries service call arguments as four string entries in a Bundle, built with chaining setters
 * and read back by getters that return null for any key never set.
 */
package app.account2;

import android.os.Bundle;

public final class ServiceArgs extends BundleHolder {
    public static final String KEY_SID = "sid";
    public static final String KEY_PSID = "psid";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_CALLBACK = "callback";

    public ServiceArgs() {
        // empty
    }

    /**
     * Copies the given bundle through BundleHolder, so later edits to the caller's bundle don't
     * show here; a null bundle throws IllegalArgumentException.
     */
    public ServiceArgs(Bundle bundle) {
        super(bundle);
    }

    public String getSid() {
        return bundle.getString(KEY_SID);
    }

    public String getPsid() {
        return bundle.getString(KEY_PSID);
    }

    public String getSdkVersion() {
        return bundle.getString(KEY_SDK_VERSION);
    }

    public String getCallback() {
        return bundle.getString(KEY_CALLBACK);
    }

    public ServiceArgs setSid(String sid) {
        bundle.putString(KEY_SID, sid);
        return this;
    }

    public ServiceArgs setPsid(String psid) {
        bundle.putString(KEY_PSID, psid);
        return this;
    }

    public ServiceArgs setSdkVersion(String sdkVersion) {
        bundle.putString(KEY_SDK_VERSION, sdkVersion);
        return this;
    }

    public ServiceArgs setCallback(String callback) {
        // Passing null stores a null entry, which getCallback then reads back as null.
        bundle.putString(KEY_CALLBACK, callback);
        return this;
    }

}
