/*
 * Static helpers that pass encryption, timeout, account, device, sync and JSON lookups on to other
 * utility classes, plus two pieces of local logic: picking a retry delay from a server error and
 * joining collection items into a delimited string. The class holds no state, so its methods can
 * be called in any order.
 */
package app.cloud.util;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collection;

import miui.accounts.ExtraAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import accountutil.CryptoUtils;
import accountutil.DeviceUtils;
import account.AccountUtils;
import app.exception.CloudAccessException;

@Deprecated
@SuppressLint("NewApi")
public class BrivaTorUtils {

	/**
	 * Plain int status codes; none of the methods in this class reads them.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_FAILED = 2;

	public static String decrypt(String data, boolean old) throws CloudAccessException {
		return CryptoUtils.decrypt(data, old);
	}

	public static String encrypt(String data, boolean old) throws CloudAccessException {
		return CryptoUtils.encrypt(data, old);
	}

	/**
	 * Takes the context held by DeviceUtils rather than one supplied by the caller.
	 */
	public static Account getAccount(){
		return getXiaomiAccount(DeviceUtils.getContext());
	}

	public static Account getXiaomiAccount(Context context) {
		return ExtraAccountManager.getXiaomiAccount(context);
	}

	public static String getDeviceId(){
		return DeviceUtils.getDeviceId();
	}

	public static int getTimeout(boolean old) {
		return CryptoUtils.getTimeout(old);
	}

	/**
	 * Returns the delay before retrying after a 5xx server error, or 0 for any other status.
	 */
	public static int getRetryTime(Context context, CloudAccessException e){
		int retryTime = 0;
		// Integer division selects the 500–599 range. A 503 that carries a positive retryTime uses
		// that value, and any other 5xx falls back to 10,000. For example, a 503 with retryTime
		// 3000 gives 3000, a 500 gives 10000, and a 404 gives 0.
		if (e.statusCode / 100 == 5) {
			retryTime = e.statusCode == 503 && e.retryTime > 0
				? e.retryTime : 10 * 1000;
			Log.w("Brivator", "Http 5xx error. retryTime: " + retryTime);
		} else {
			Log.e("Brivator", "Unrecognized server error " + e.statusCode);
		}

		return retryTime;

	}

	/**
	 * A null or empty collection gives an empty string. Null elements and elements whose toString
	 * is empty are dropped, and the splitter goes only between kept items, so ["a", null, "", "b"]
	 * with "," gives "a,b".
	 */
	public static <T> String join(Collection<T> strings, String splitter){
		if (strings == null || strings.isEmpty()){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (T t : strings){
			if (t == null){
				continue;
			}

			String text = t.toString();
			if (TextUtils.isEmpty(text)){
				continue;
			}
			if (sb.length() > 0){
				sb.append(splitter);
			}
			sb.append(text);
		}
		return sb.toString();
	}

	public static boolean isSyncEnabled(Context context) {
		return AccountUtils.isSyncEnabled(context);
	}

	public static long getLong(JSONObject json, String key)
		throws JSONException {
		return JsonUtils.getLong(json, key);
	}
}
