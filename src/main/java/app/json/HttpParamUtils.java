/*
 * Turns lists of KeyValuePair into HTTP request parts: URL-encoded query strings, OkHttp Headers
 * and form bodies. toQueryString is the shared encoder behind appendQuery, while toQueryUrlSuffix
 * and toFormBody each skip pairs with an empty key or a null value.
 */
package app.json;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.net.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

public class HttpParamUtils {
	public static final String PARAM_SEPARATOR = "&";
	public static final String KEY_VALUE_SEPARATOR = "=";

	public static String toQueryString(List<? extends KeyValuePair> params, String charset) {
		StringBuilder buffer = new StringBuilder();
		for (KeyValuePair param : params) {
			String name = urlEncode(param.getKey(), charset);
			String value = param.getValue();
			// A null value still emits the key with an empty value, e.g. [("a b","1"),("c",null)]
			// gives "a+b=1&c=".
			String valStr = "";
			if (value != null) {
				valStr = urlEncode(value, charset);
			}
			if (buffer.length() > 0) {
				buffer.append(PARAM_SEPARATOR);
			}
			buffer.append(name).append(KEY_VALUE_SEPARATOR).append(valStr);
		}
		return buffer.toString();
	}

	public static String urlEncode(String s, String charset) {
		try {
			// A null charset falls back to ISO-8859-1; an unknown charset name becomes an
			// IllegalArgumentException.
			return URLEncoder.encode(s, null == charset ? "ISO-8859-1" : charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Headers toHeaders(List<KeyValuePair> params) {
		if (params == null) {
			return null;
		}
		Headers.Builder builder = new Headers.Builder();
		for (KeyValuePair param : params) {
			builder.add(param.getKey(), param.getValue());
		}
		return builder.build();
	}

	public static String toQueryUrlSuffix(List<KeyValuePair> params) {
		// Returns null for null or empty params or when encoding throws, and "" when every pair is
		// skipped. Otherwise it returns the pairs with the first "&" turned into "?", e.g.
		// "?k=v&x=y".
		String paramUrl=null;
		if (params != null && params.size() > 0) {
			try {
				StringBuffer buffer = new StringBuffer();
				for (KeyValuePair kv : params) {
					String key = kv.getKey();
					String value = kv.getValue();
					if (!TextUtils.isEmpty(key) && value != null) {
						buffer.append("&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
					}
				}

				paramUrl = buffer.toString();
				if (!TextUtils.isEmpty(paramUrl)) {
					paramUrl = paramUrl.replaceFirst("&", "?");
				}
			} catch (Exception e) {
			}
		}
		return paramUrl;
	}

	public static RequestBody toFormBody(List<KeyValuePair> params) {

		// No params yields null, but if every pair is filtered out an empty FormBody is still
		// built.
		if (params == null || params.isEmpty()) {
			return null;
		}

		FormBody.Builder builder = new FormBody.Builder();
		for (KeyValuePair kv : params) {
			String key = kv.getKey();
			String value = kv.getValue();
			if (!TextUtils.isEmpty(key) && value != null) {
				builder.add(key, value);
			}
		}

		return builder.build();
	}

	/**
	 * url 后面加入param 格式化
	 */
	public static String appendQuery(String apiName, List<KeyValuePair> params) {
		if(params == null || params.isEmpty()){
			return apiName;
		}
		// Uses "&" when apiName already holds a "?", e.g. "/a?x=1" with [("y","2")] gives
		// "/a?x=1&y=2".
		String paramStr = toQueryString(params, "UTF-8");
		if (!apiName.contains("?")) {
			apiName = apiName + "?" + paramStr;
		} else {
			apiName = apiName + "&" + paramStr;
		}
		return apiName;
	}
}
