/*
 * Builds analytics events as string-to-string maps and sends each one as a broadcast intent to one
 * fixed package. The activation reporters are a chain of overloads ending in
 * reportActivateDetails, which also records whether every sync for the system account is switched
 * off; the login reporters fill their own maps. All of them end in sendAnalyticsEvent, which wraps
 * the map with buildEventIntent and broadcasts it, so events go out in the order the report
 * methods are called.
 */
package brivator;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.util.Log;

import java.util.HashMap;

import miui.accounts.ExtraAccountManager;

public class BrivaTorAnalytics
{
    public static final String tag = "AnalyticsHelper";

    /**
     * Passes an empty package name, and reportActivateWithPackage then adds an empty authority, so
     * every activate event carries all five keys whichever overload is used.
     */
    public static void reportActivate(Context context, String source, boolean result) {
        reportActivateWithPackage(context, source, result, "");
    }

    public static void reportActivateWithPackage(Context context, String source, boolean result, String packageName) {
        reportActivateDetails(context, source, result, packageName, "");
    }

    public static void reportActivateDetails(Context context, String source, boolean result, String packageName, String authority) {
        HashMap<String,String> params = new HashMap<>();
        params.put("event_key_brivator_activate_source", source);
        // Queries the account and the sync adapters each time an event is built; the value is true
        // when there is no account or no matching adapter has automatic sync on.
        params.put("event_key_brivator_activate_init", String.valueOf(isAllBrivaTorSyncOff2(context)));
        params.put("event_key_brivator_activate_result", String.valueOf(result));
        params.put("event_key_brivator_activate_package_name", packageName);
        params.put("event_key_brivator_activate_authority", authority);
        sendAnalyticsEvent(context, "event_id_brivator_activate_source", params);
    }

    public static void reportLoginEnable(Context context, boolean setupGuide, boolean syncAttempt, boolean canFindDevice) {
        HashMap<String,String> params = new HashMap<>();
        params.put("event_key_brivator_setup_guide", String.valueOf(setupGuide));
        params.put("event_key_brivator_sync_enable", String.valueOf(syncAttempt));
        params.put("event_key_brivator_find_device_enable", String.valueOf(canFindDevice));
        sendAnalyticsEvent(context, "event_id_brivator_login_enable", params);
    }

    /**
     * Uses the same event id as reportLoginEnable but adds a fourth key, so one event id arrives
     * with either three or four parameters.
     */
    public static void reportLoginEnableWithMx(Context context, boolean setupGuide, boolean syncAttempt, boolean canFindDevice, boolean mx) {
        HashMap<String,String> params = new HashMap<>();
        params.put("event_key_brivator_setup_guide", String.valueOf(setupGuide));
        params.put("event_key_brivator_sync_enable", String.valueOf(syncAttempt));
        params.put("event_key_brivator_find_device_enable", String.valueOf(canFindDevice));
        params.put("event_key_brivator_mx_enable", String.valueOf(mx));

        sendAnalyticsEvent(context, "event_id_brivator_login_enable", params);
    }

    public static Intent buildEventIntent(Context ctx, String eventId, HashMap<String, String> eventParams) {
        final String action = "com.xiaomi.action.BRIVATOR_STAT";
        final String keyBrivaTorAnalyticsEventId = "extra_analytics_event_id";
        final String keyBrivaTorAnalyticsEventParams = "extra_analytics_event_parameters";
        final String brivaTorAppPkgName = "com.miui.cloudservice";

        Intent i = new Intent(action);
        i.putExtra(keyBrivaTorAnalyticsEventId, eventId);
        i.putExtra(keyBrivaTorAnalyticsEventParams, eventParams);
        // Limits delivery to the one named package, so other receivers registered for the same
        // action do not get the event.
        i.setPackage(brivaTorAppPkgName);
        return i;
    }

    public static boolean isAllBrivaTorSyncOff2(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            Log.d(tag, "account is null in isAllBrivaTorSyncOff()");
            return true;
        }
        SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType syncAdapterType : syncAdapterTypes) {
            // Returns at the first adapter whose account type matches the fixed string and whose
            // authority syncs automatically for this account; an empty adapter list falls through
            // to true.
            if (syncAdapterType.accountType.equals("com.xiaomi") && ContentResolver.getSyncAutomatically(account, syncAdapterType.authority)) {
                return false;
            }
        }
        return true;
    }

    public static void sendAnalyticsEvent(Context context, String eventId, HashMap<String, String> eventParams) {
        context.sendBroadcast(buildEventIntent(context, eventId, eventParams));
    }
}
