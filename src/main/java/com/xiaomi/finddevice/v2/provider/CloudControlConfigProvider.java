/*
 * Lets callers read cloud-control configuration values through the provider call interface. Method
 * "get" takes a list of keys from the extras and returns each key's value from CloudControlConfig.
 * Every reply is a Bundle with a boolean result and a message on failure; an unknown method or a
 * thrown error also adds a numeric code.
 */
package com.xiaomi.finddevice.v2.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.finddevice.v2.data.CloudControlConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.proxy.Logger;

public class CloudControlConfigProvider extends ContentProvider {

    /**
     * Reply keys: result is true only for a successful get, and code is set only for an unknown
     * method (10000) or a thrown error (9999).
     */
    public static final String METHOD_GET = "get";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CODE = "code";

    @Override
    @Nullable
    public Bundle call(@NonNull String authority, @NonNull String method, @Nullable String arg,
            @Nullable Bundle extras) {
        return call(method, arg, extras);
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Any Throwable from dispatch, including from a config lookup, is logged and returned as a
        // code 9999 reply instead of propagating to the caller.
        try {
            switch (method) {
                case METHOD_GET:
                    return getConfigValues(arg, extras);
                default:
                    Bundle result = new Bundle();
                    result.putBoolean(KEY_RESULT, false);
                    result.putString(KEY_MESSAGE, "method: " + method + " not found");
                    result.putInt(KEY_CODE, 10000);
                    return result;
            }
        } catch (Throwable throwable) {
            Logger.info(throwable);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_RESULT, false);
            bundle.putString(KEY_MESSAGE, "method: " + method + " execute failed: " + throwable.getMessage());
            bundle.putInt(KEY_CODE, 9999);
            return bundle;
        }
    }

    /**
     * Returns one value per key, in the order of configKeys, so the caller pairs them by index,
     * and a duplicate key is looked up again. Example: keys [a, b] give configValues [value of a,
     * value of b]. Missing extras, or a missing or empty key list, give result false with a
     * message but no code.
     */
    public final Bundle getConfigValues(@Nullable String arg, @Nullable Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            result.putBoolean(KEY_RESULT, false);
            result.putString(KEY_MESSAGE, "extras is needed");
            return result;
        }
        ArrayList<String> configKeys = extras.getStringArrayList("configKeys");
        if (configKeys == null || configKeys.isEmpty()) {
            result.putBoolean(KEY_RESULT, false);
            result.putString(KEY_MESSAGE, "nonempty configKeys is needed");
            return result;
        }
        ArrayList<String> configValues = new ArrayList<>();
        for (String key : configKeys) {
            configValues.add(CloudControlConfig.get(getContext(), key));
        }
        result.putBoolean(KEY_RESULT, true);
        result.putStringArrayList("configValues", configValues);
        return result;
    }

    /**
     * onCreate reports false and the table operations return null or 0; only call does any work.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
