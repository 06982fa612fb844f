/*
 * A content provider whose only working entry point is call, which returns this device's ID in a
 * Bundle under RESULT_ID, and only to a caller signed with exactly the same signature set as this
 * package. call resolves the calling package name, loads both packages' PackageInfo with
 * signatures through getPackageInfo2, compares them with signaturesMatch and only then dispatches
 * on the method name. The query, getType, insert, delete and update overrides return null or zero,
 * so the provider serves no table data.
 */
package com.xiaomi.finddevice.v2.devicecredential;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;

import app.proxy.Logger;

import devicecredential.DeviceIdUtil;

/***
 * 云ID提供者，用于向与本应用签名一致的调用方提供本设备的云ID.
 */
public class CloudIdProvider extends ContentProvider {
    public static final String TAG = "CloudIdProvider";

    // 返回的结果，包含cloudId
    public static final String RESULT_ID = "result_id";

    // 方法名 获取云id
    public static final String METHOD_GET_CLOUD_ID = "getCloudId";

    /**
     * Returning true with no setup is enough because every lookup is done inside each call.
     */
    @Override public boolean onCreate() {
        return true;
    }


    /**
     * Returns null when the caller is unknown, the signatures differ, the ID is null or the method
     * name is unsupported.
     */
    @Override public Bundle call(@NonNull String method, @Nullable String arg_str, @Nullable Bundle extras) {
        final Context context = getContext();
        String callingPackageName = getCallingPackage();
        // A null calling package means the caller cannot be identified, so it is rejected before
        // any package lookup.
        if (callingPackageName == null) {
            Logger.warn(TAG, "getCallingPackage failure, callingPackageName is null");
            return null;
        }

        PackageInfo callerPackageInfo = getPackageInfo2(context, callingPackageName);
        PackageInfo providerPackageInfo = getPackageInfo2(context, context.getPackageName());

        // signaturesMatch returns false when either lookup returned null, so a caller whose
        // package cannot be found is also rejected here.
        if(!signaturesMatch(callerPackageInfo,providerPackageInfo)){
            Logger.warn(TAG, "compareSignatures failure, signatures not equal");
            return null;
        }

        if (METHOD_GET_CLOUD_ID.equals(method)) {
            try {
                String cloudId = DeviceIdUtil.getDeviceId(context);
                if (cloudId == null) {
                    Logger.warn(TAG, "getCloudId failure, cloudId is null");
                    return null;
                }

                Bundle bundle = new Bundle();
                bundle.putString(RESULT_ID, cloudId);

                return bundle;
            } catch (Exception e) {
                Logger.warn(TAG, "getCloudId failure ", e);
                // The exception is rethrown after logging, so a failure in reading the ID reaches
                // the caller instead of becoming a null result.
                throw e;
            }

        }

        Logger.warn(TAG, "method not support");
        return null;
    }

    /**
     * Compares the signatures as sets, so order and duplicates are ignored: {A, B} matches {B, A},
     * but {A} does not match {A, B}.
     */
    public static boolean signaturesMatch(PackageInfo packageInfo1,PackageInfo packageInfo2){
        if (packageInfo1 == null || packageInfo2 == null) return false;
        Signature[] sigs1 = packageInfo1.signatures;
        Signature[] sigs2 = packageInfo2.signatures;
        //校验是否是Null,签名无论多少，都要存在
        if(sigs1 == null || sigs2 == null) return false;

        // 两个签名集合必须完全一致
        HashSet<Signature> set = new HashSet<>(Arrays.asList(sigs1));
        HashSet<Signature> set2 = new HashSet<>(Arrays.asList(sigs2));

        return set.equals(set2);
    }

    /**
     * 获取包含签名的包信息，找不到包时返回null
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        // GET_SIGNATURES is needed so that the returned PackageInfo has its signatures array
        // filled for signaturesMatch.
        PackageInfo pi;

        PackageManager packageManager = context.getPackageManager();

        try {
            pi = packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
            );
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"getPackageInfo failure ",e);
            return null;
        }
        return pi;
    }

    @Override public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }
}
