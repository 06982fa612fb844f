/*
 * Serves as a content provider whose only real entry point is call(), letting one permitted caller
 * package trigger find-device pages or read the find status by sending a URN in the "type" extra.
 * call() checks the caller, routes "execute_action" through dispatchAction(), and copies the
 * request extras plus the current findStatus into a result bundle. That bundle is both returned
 * and posted to the foreground executor, where sendActionResult() reports a JSON result back to
 * the caller's callback URI. Page opens go through startIntentIfAllowed(), which runs an ordered
 * series of gates before starting an activity.
 */
package com.xiaomi.finddevice.v2.provider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.findstatuspage.FindDeviceStatusActivity;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.PermissionUtil;
import app.device.common.OwnerChecker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.ActivityTracker;
import app.bluetooth.BuildUtils;
import app.bluetooth.DeviceUtils;

import app.proxy.Logger;

import device2.LiteDeviceConverter;

import finddevice.FindExecutor;

public class AIActionProvider extends ContentProvider {
    public static final String TAG = "AIActionProvider";

    /**
     * Callers must hold this permission and also be CALLER_PACKAGE; hasCallerPermission() requires
     * both.
     */
    public static final String PERMISSION_READ_AIACTION = "hyperos.permission.READ_AIACTION";

    public static final String FIND_DEVICE_PACKAGE = "com.xiaomi.finddevice";
    public static final String ACTION_FIND_MAIN = "com.xiaomi.finddevice.FINDDEVICE_MAIN";
    public static final String ACTION_FIND_STATUS = "com.xiaomi.finddevice.FINDDEVICE_STATUS";

    public static final String EXTRA_INTENT_SOURCE = "intent_source";
    public static final String SOURCE_FROM_AIAR = "from_aiar";

    /**
     * Every action returns one of these codes or one of the negative codes from
     * startIntentIfAllowed().
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_UNKNOWN = -1;
    public static final String CALLER_PACKAGE = "com.xiaomi.aicr";

    /**
     * Written by refreshFindStatus() and read in call(): 0 when the last find status was open,
     * otherwise -1. It starts at -1, so before any refresh callers see -1.
     */
    public volatile int findStatus = RESULT_UNKNOWN;

    /**
     * dispatchAction() matches the "type" extra exactly against these URNs; any URN not handled
     * there, such as the detail or get-all ones, yields -1.
     */
    public static final String ACTION_FIND_MAIN_URN =
            "urn:aiot-spec-v3:com.mi.phones:action:[com.xiaomi.finddevice/jumppage/findmain]:0:1.0";
    public static final String ACTION_SETTINGS_PAGE_URN =
            "urn:aiot-spec-v3:com.mi.phones:action:[com.xiaomi.finddevice/jumppage/settingpage]:0:1.0";
    public static final String ACTION_DETAIL_URN =
            "urn:aiot-spec-v3:com.mi.phones:action:[com.xiaomi.finddevice/jumppage/detail]:0:1.0";
    public static final String PROPERTY_FIND_STATUS_URN =
            "urn:aiot-spec-v3:com.mi.phones:property:[com.xiaomi.finddevice/status/enabled]:0:1.0";
    public static final String SERVICE_GET_ALL_URN =
            "urn:aiot-spec-v3:com.mi.phones:service:[com.xiaomi.finddevice/getinfo/getall]:0:1.0";

    @Override
    @Nullable
    public Bundle call(@NonNull String authority, @NonNull String method,
            @Nullable String arg, @Nullable Bundle extras) {
        // The authority is not used for routing; every authority goes through the same method
        // dispatch.
        return call(method, arg, extras);
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Rejected callers get null and no callback is posted.
        if (!hasCallerPermission(getContext())) {
            Logger.error(TAG, "error: checkPermission failed");
            return null;
        }

        int result;
        if (extras == null) {
            Logger.error(TAG, "error: extras is null");
            result = RESULT_UNKNOWN;
        } else {
            switch (method) {
                case "execute_action":
                    result = dispatchAction(extras.getString("type"), extras.getString("deviceid"));
                    break;
                default:
                    Logger.error(TAG, "Invalid method: " + method);
                    result = RESULT_UNKNOWN;
            }
        }

        // Copying the extras carries action_request_id and action_callback_uri into the callback.
        // Because dispatch runs first, a status refresh in this request is already reflected in
        // findstatus. With null extras the bundle is empty, so sendActionResult() finds no
        // callback URI and returns.
        final Bundle resultBundle = extras != null ? new Bundle(extras) : new Bundle();
        resultBundle.putInt("findstatus", this.findStatus);
        // The callback runs later on the foreground executor, so call() returns without waiting
        // for the remote provider call.
        FindExecutor.getForeground().execute(
                () -> runCallbackTask(getContext(), resultBundle, result));
        return resultBundle;
    }

    public static void runCallbackTask(Context context, Bundle extras, int result) {
        sendActionResult(context, extras, result);
    }

    public static void sendActionResult(Context context, Bundle input, int status) {
        String requestId = input.getString("action_request_id");
        String actionCallbackUri = input.getString("action_callback_uri");
        // A refresh that found the status open gives status 0 and findstatus 0 in the JSON.
        int findStatus = input.getInt("findstatus", RESULT_UNKNOWN);
        Logger.info(TAG, "actionCallbackUri: " + actionCallbackUri);
        if (actionCallbackUri == null) {
            Logger.error(TAG, "error: actionCallbackUri is null");
            return;
        }
        JSONObject json = new JSONObject();
        String out = null;
        try {
            json.put("status", status);
            json.put("findstatus", findStatus);
            out = json.toString();
        } catch (JSONException e) {
            Logger.info(TAG, "JSON error:" + e);
        }
        Bundle extras2 = new Bundle();
        // target_code is always 0; the action's own outcome travels only inside target_out.
        extras2.putInt("target_code", RESULT_OK);
        extras2.putString("target_response_id", requestId);
        extras2.putString("target_out", out);
        Uri actionCallbackUri2 = Uri.parse(actionCallbackUri);
        context.getContentResolver().call(actionCallbackUri2, "action_result", null, extras2);
    }

    public static boolean hasCallerPermission(Context context) {
        // This is the binder caller's uid only while handling an incoming IPC. Only the first
        // package for that uid is compared, and a null or empty list fails the check.
        int callerUid = Binder.getCallingUid();
        String[] packages = context.getPackageManager().getPackagesForUid(callerUid);
        String callerPkg = packages != null && packages.length > 0 ? packages[0] : null;

        return CALLER_PACKAGE.equals(callerPkg)
                && context.checkCallingPermission(PERMISSION_READ_AIACTION) == PackageManager.PERMISSION_GRANTED;
    }

    public final int dispatchAction(String type, String deviceId) {
        // A null type throws NullPointerException from the string switch.
        switch (type) {
            case ACTION_FIND_MAIN_URN:
                return openFindMainPage();
            case ACTION_SETTINGS_PAGE_URN:
                return openStatusPage();
            case PROPERTY_FIND_STATUS_URN:
                return refreshFindStatus();
            default:
                return RESULT_UNKNOWN;
        }
    }

    public final int logDeviceList() {
        // log device list
        Context context = getContext();
        // Returns -1 in every case; the device list is only logged, asynchronously on the
        // foreground executor.
        if (context == null) return RESULT_UNKNOWN;
        FindExecutor.getForeground().execute(() -> {
            Logger.info("jsonArray String ---" + LiteDeviceConverter.toJsonString(
                    LiteDeviceConverter.fromFDeviceList(DeviceListBusiness.getInstance().getDeviceList())));
        });
        return RESULT_UNKNOWN;
    }

    public int refreshFindStatus() {
        // The return value is always RESULT_OK; the status itself is handed back through the
        // findStatus field.
        this.findStatus = FindDeviceStatusManagerInternal.get(getContext()).isLastStatusOpen() ?
                RESULT_OK : RESULT_UNKNOWN;
        return RESULT_OK;
    }

    public int openFindMainPage() {
        return startActivityForAction(ACTION_FIND_MAIN, FindMainActivity.class);
    }

    /**
     * Passes no forbidden activity, so this launch skips the foreground check.
     */
    public final int openLostNotification(String deviceId) {
        final String notifyDeviceId = deviceId;
        Intent intent = new Intent(ACTION_FIND_MAIN)
                .putExtra("intent_source", "source_channel_ai_action")
                .putExtra("key_lost_notify_fid", notifyDeviceId)
                .putExtra("key_lost_notify_component_id", "0");
        return startIntentIfAllowed(intent, null);
    }

    /**
     * check condition then startActivity
     * @param intent
     * @param forbidForegroundActivity: Activity Class, prohibit when this Activity is Currently in the
     *               Top Activity
     * @return error code, RESULT_OK if success
     */
    public final int startIntentIfAllowed(@NonNull Intent intent,
            @Nullable Class<? extends Activity> forbidForegroundActivity) {
        // Checks run in a fixed order and the first failure decides the code: no context -1, not
        // owner -112, international build -1, package check -1, forbidden activity on top -10, CTA
        // not agreed -103, otherwise 0.
        Context context = getContext();
        if (context == null) {
            Logger.warn(TAG, "context should not be null");
            return RESULT_UNKNOWN;
        }
        if (!OwnerChecker.isOwnerUser()) {
            Logger.warn(TAG, "not owner user");
            return -112;
        }
        if (BuildUtils.isInternationalBuild()) {
            Logger.warn(TAG, "is international build");
            return RESULT_UNKNOWN;
        }
        // has install find my ?
        if (!DeviceUtils.isPackageInstalled(context, "com.miui.findmy")) {
            Logger.debug(TAG, "installFindMyIfNeed: skip, already installed");
            return RESULT_UNKNOWN;
        }
        // isInstance() is false for a null current activity, so an unknown top activity does not
        // block the launch. Example: openStatusPage() while the status activity is on top returns
        // -10 without starting it again.
        if (forbidForegroundActivity != null
                && forbidForegroundActivity.isInstance(ActivityTracker.getCurrentActivity())) {
            Logger.warn(TAG, forbidForegroundActivity.getSimpleName() + " is foreground");
            return -10;
        }
        // The package and flag are set on the caller's intent before the CTA check, so that intent
        // is changed even when -103 is returned. FLAG_ACTIVITY_NEW_TASK is needed because the
        // provider context is not an activity.
        intent.setPackage(FIND_DEVICE_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!PermissionUtil.isCtaAgreed(context)) {
            Logger.warn(TAG, "check CTA: user not agreed or CTA blocked");
            return -103;
        }
        context.startActivity(intent);
        return RESULT_OK;
    }

    public final int startActivityForAction(@NonNull String action,
            @NonNull Class<? extends Activity> targetActivity) {
        // Marks the launch as coming from this provider, and makes the target activity the one
        // whose being on top blocks the launch.
        Intent intent = new Intent(action).putExtra(EXTRA_INTENT_SOURCE, SOURCE_FROM_AIAR);
        return startIntentIfAllowed(intent, targetActivity);
    }

    public int openStatusPage() {
        return startActivityForAction(ACTION_FIND_STATUS, FindDeviceStatusActivity.class);
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * The provider holds no data: onCreate returns false, and the CRUD and type methods below
     * return null or 0.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }
}
