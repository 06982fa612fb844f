package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import util.common.UDevIdHelper;

/**
 * Per-user device ids: one random id for each account on this device, made on first use and kept
 * in preferences, so the same user always gets the same id here and no hardware id is sent.
 */
public class DeviceIds {
    public static final String SP_NAME = "sp_name_passport_sdk_udev_id";

    public static String getUDevId(Context context, String userId) throws UDevIdHelper.UDevIdException {
        if (context == null) {
            throw new UDevIdHelper.UDevIdException("context == null");
        }
        if (TextUtils.isEmpty(userId)) {
            throw new UDevIdHelper.UDevIdException("empty userId");
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        synchronized (DeviceIds.class) {
            String id = sp.getString(userId, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                sp.edit().putString(userId, id).apply();
            }
            return id;
        }
    }
}
