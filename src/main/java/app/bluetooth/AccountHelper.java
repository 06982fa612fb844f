/*
 * Keeps account state for the device-finding feature. It caches an account record as JSON in
 * SpStorage preferences and registers the device id once with the account app's bound service. It
 * also chooses between domestic and international resources from the account's user data.
 * getAccountInfo and setAccountInfo round-trip the same preference key, and clearAccountInfo
 * resets it. pickResourceId relies on getLocalChannelFlag, and getHtmlText builds on
 * pickResourceId.
 */
package app.bluetooth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.SpStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import account.service.XiaomiAccountService;
import app.binder.FutureResult;
import app.binder.ResultFuture;
import app.binder.ServiceTask;
import app.proxy.Logger;

public class AccountHelper {
    /**
     * Number of bind-and-call attempts setDeviceId makes; a failed attempt i is followed by a
     * sleep of i times retryDelayMillis.
     */
    public static final int retryCount = 3;
    public static final long retryDelayMillis = 1000L;
    /**
     * setDeviceId does nothing when the installed account package reports a lower version code
     * than this, or cannot be found.
     */
    public static final int minAccountVersionCode = 325102200;

    /**
     * Immutable snapshot of the cached account fields; instances read from storage hold empty
     * strings, not null, for keys missing from the JSON.
     */
    public static class AccountInfo2 {
        public final String serviceToken;
        public final String psecurity;
        public final String userId;
        public final String encryptedUserId;

        public AccountInfo2(String serviceToken, String psecurity, String userId, String encryptedUserId) {
            this.serviceToken = serviceToken;
            this.psecurity = psecurity;
            this.userId = userId;
            this.encryptedUserId = encryptedUserId;
        }
    }

    /**
     * Returns null when nothing is stored or the stored text is not valid JSON; otherwise each
     * absent key becomes an empty string because optString is used.
     */
    public static AccountInfo2 getAccountInfo(Context context) {
        SharedPreferences prefs = SpStorage.get(context);
        String json = prefs.getString(accountInfoKey, null);
        if (json == null) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);
            String serviceToken = obj.optString("serviceToken");
            String psecurity = obj.optString("psecurity");
            String userId = obj.optString("userId");
            String encryptedUserId = obj.optString("encryptedUserId");
            return new AccountInfo2(serviceToken, psecurity, userId, encryptedUserId);
        } catch (JSONException e) {
            Logger.error("getAccountInfoFromSp happen Exception", e);
            return null;
        }
    }

    /**
     * Writes all four fields as one JSON string under accountInfoKey; a null field is left out of
     * the object by JSONObject.put, so it reads back later as an empty string.
     */
    public static void setAccountInfo(Context context, AccountInfo2 accountInfo) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("serviceToken", accountInfo.serviceToken);
            obj.put("psecurity", accountInfo.psecurity);
            obj.put("userId", accountInfo.userId);
            obj.put("encryptedUserId", accountInfo.encryptedUserId);
            SpStorage.get(context).edit().putString(accountInfoKey, obj.toString()).apply();
        } catch (JSONException e) {
            Logger.error("setAccountInfoToSp happen exception", e);
        }
    }

    public static void clearAccountInfo(Context context) {
        // Storing null through the editor removes the key, so a later getAccountInfo returns null.
        SpStorage.get(context).edit().putString(accountInfoKey, null).apply();
    }

    /**
     * Runs once per stored flag: a true flag in RebootClearStorage short-circuits later calls,
     * while a failed run stores false so the next call tries again.
     */
    public static void setDeviceId(final Context context, final String deviceId) {
        SharedPreferences prefs = RebootClearStorage.get(context);
        if (prefs.getBoolean(hasSetDeviceIdKey, false)) {
            return;
        }

        int versionCode;
        try {
            // Any lookup failure, such as the package not being installed, falls back to 0, which
            // is below the minimum and ends the call.
            versionCode = context.getPackageManager()
                    .getPackageInfo(xiaomiAccountPackage, 0).versionCode;
        } catch (Exception e) {
            Logger.error("get account package version failed", e);
            versionCode = 0;
        }

        if (versionCode < minAccountVersionCode) {
            Logger.info("skip setDevId, account version too low: " + versionCode);
            return;
        }

        // Bind to the account service and retry with a growing delay until it succeeds
        boolean success = false;
        // With three attempts, failures sleep 1000, 2000 and then 3000 ms, the last one after the
        // final attempt, before the loop exits.
        for (int i = 1; i <= retryCount && !success; i++) {
            ResultFuture<Boolean> future = new FutureResult<Boolean>();
            // Each attempt builds a new future and task that binds to the account package with
            // accountBindAction, converts the binder to the service interface and calls hasAccount
            // with the device id.
            ServiceTask<XiaomiAccountService, Boolean, Boolean> task = new ServiceTask<XiaomiAccountService, Boolean, Boolean>(
                    context, accountBindAction, xiaomiAccountPackage, future) {
                @Override
                public XiaomiAccountService fromBinder(IBinder binder) {
                    return XiaomiAccountService.XiaomiAccountServiceStub.asInterface(binder);
                }

                @Override
                public Boolean execute() throws RemoteException {
                    return this.getService().hasAccount(deviceId);
                }
            };
            task.start();

            try {
                // Blocks until the task completes; an exception from the future counts as a failed
                // attempt and is logged with the attempt number.
                success = future.get().booleanValue();
            } catch (Exception e) {
                Logger.error("set deviceId exception, retry " + i, e);
            }

            if (!success) {
                try {
                    Thread.sleep(i * retryDelayMillis);
                } catch (InterruptedException e) {
                }
            }
        }

        // Records the outcome of the last attempt, whether true or false.
        RebootClearStorage.get(context).edit().putBoolean(hasSetDeviceIdKey, success).apply();
    }

    /**
     * Returns a single-entry mutable map, for example backend -> "false" when isBackend is false.
     */
    public static Map<String, String> buildBackendParams(boolean isBackend) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("backend", Boolean.toString(isBackend));
        return params;
    }

    /**
     * A null account or missing user data gives defaultResId; "true" in any case gives
     * domesticResId; any other non-empty value, such as "yes", gives internationResId.
     */
    public static int pickResourceId(Context context, Account account,
                                     int domesticResId, int internationResId, int defaultResId) {
        if (account == null) {
            return defaultResId;
        }

        Boolean hasLocalChannel = getLocalChannelFlag(context, account);
        if (hasLocalChannel == null) {
            return defaultResId;
        }

        return hasLocalChannel
                ? domesticResId
                : internationResId;
    }

    /**
     * Tri-state result: null when the user data is null or empty, else Boolean.parseBoolean of it,
     * which is true only for "true" ignoring case.
     */
    public static Boolean getLocalChannelFlag(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        String value = accountManager.getUserData(account, localChannelKey);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }
        return null;
    }

    public static Spanned getHtmlText(Context context, Account account,
                                      int domesticResId, int internationResId, int defaultResId) {
        int resId = pickResourceId(context, account, domesticResId, internationResId, defaultResId);
        // Formats the chosen string with two arguments, both 1, before parsing the result as HTML
        // into styled text.
        String text = context.getResources().getString(resId, 1, 1);
        return Html.fromHtml(text);
    }

    public static final String accountInfoKey = "find_device_account_info";
    public static final String hasSetDeviceIdKey = "has_set_device_id";
    public static final String accountBindAction = "com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE";
    public static final String xiaomiAccountPackage = "com.xiaomi.account";
    public static final String localChannelKey = "has_local_channel";
    public static final String icpRecordUrl = "https://beian.miit.gov.cn/";
}
