/*
 * Keeps one TrackStatus as a JSON string under a single key in device-protected SharedPreferences,
 * which can be read before the user unlocks the device. loadStatus returns null when the entry is
 * missing, empty or not valid JSON. saveStatus with null removes the entry instead. Both writes
 * use apply, so they reach the disk asynchronously.
 */
package track.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.track.TrackStatus;

import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

public class TrackStatusStore {
    public final static String prefsName="tmss";
    public final static String entryKey="tmss_entry";
    public static TrackStatus loadStatus(Context applicationContext){
        String data=applicationContext.createDeviceProtectedStorageContext().getSharedPreferences(TrackStatusStore.prefsName,Context.MODE_PRIVATE)
                .getString(TrackStatusStore.entryKey,null);
        JSONObject jsonObject=null;
        if (!TextUtils.isEmpty(data)){
            try {
                jsonObject=new JSONObject(data);
            } catch (JSONException e) {
                // Bad JSON leaves jsonObject null, so the caller sees the same null as for a
                // missing entry.
                Logger.warn("Bad stroage. ");
            }
        }
        if (jsonObject!=null)
            return TrackStatus.fromJson(jsonObject);
        else
            return null;
    }

    public static void saveStatus(Context applicationContext, TrackStatus status){
        SharedPreferences preferences=applicationContext.createDeviceProtectedStorageContext().getSharedPreferences(TrackStatusStore.prefsName,Context.MODE_PRIVATE);
        // A null status clears the stored entry rather than writing anything.
        if (status==null) {
            preferences.edit().remove(TrackStatusStore.entryKey).apply();
            return;
        }
        preferences.edit().putString(TrackStatusStore.entryKey,status.toJson().toString()).apply();
    }
}
