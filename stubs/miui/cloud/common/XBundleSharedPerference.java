// Stand-in for miui.cloud.common.XBundleSharedPerference of the OS vendor's cloud framework (the host
// on a real phone): keeps a Bundle in SharedPreferences (marshalled through a Parcel, Base64 text).
package miui.cloud.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

public final class XBundleSharedPerference {
    private XBundleSharedPerference() {
    }

    public static Bundle loadPreferencesBundle(SharedPreferences sp, String key) {
        String s = sp.getString(key, null);
        if (s == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            byte[] data = Base64.decode(s, Base64.NO_WRAP);
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            return p.readBundle(XBundleSharedPerference.class.getClassLoader());
        } catch (RuntimeException e) {
            XLogger.loge("bad bundle in preferences", key, e);
            return null;
        } finally {
            p.recycle();
        }
    }

    public static void savePreferencesBundle(SharedPreferences.Editor ed, String key, Bundle bundle) {
        if (bundle == null) {
            ed.remove(key);
            return;
        }
        Parcel p = Parcel.obtain();
        try {
            p.writeBundle(bundle);
            ed.putString(key, Base64.encodeToString(p.marshall(), Base64.NO_WRAP));
        } finally {
            p.recycle();
        }
    }
}
