package app.util3;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import transfer.TransferStep;
import transport.CloudResponse;

/**
 * Typed reads from a parsed JSON object held as a map (app.upload2.FileInfo).
 */
public class JsonUtil {

	/** The value under key as a string; null when the map or the value is missing. */
	public static String getString(Map<String, Object> json, String key)
	{
		if (json == null)
		{
			return null;
		}
		Object value = json.get(key);
		return value != null ? value.toString() : null;
	}

	/**
	 * value itself if it is a Number, a numeric string parsed, anything else (null included)
	 * defValue.
	 */
	public static Number getNumber(Object value, Number defValue)
	{
		if (value instanceof Number)
		{
			return (Number) value;
		}
		if (value instanceof String)
		{
			String s = ((String) value).trim();
			try
			{
				return Long.valueOf(s);
			}
			catch (NumberFormatException e)
			{
				try
				{
					return Double.valueOf(s);
				}
				catch (NumberFormatException e2)
				{
					return defValue;
				}
			}
		}
		return defValue;
	}

	/**
	 * The JSON object in the body of response as a map (a RecyclableMap the caller recycles);
	 * nested objects and arrays stay JSONObject/JSONArray, JSON null becomes null. A missing or
	 * malformed body throws IllegalArgumentException naming step.
	 */
	public static Map<String, Object> parse(CloudResponse response, TransferStep step)
	{
		String body = response.getBody();
		if (body == null)
		{
			throw new IllegalArgumentException("No body in answer of " + step);
		}
		try
		{
			JSONObject json = new JSONObject(body);
			Map<String, Object> map = RecyclableMap.obtain();
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				Object value = json.get(key);
				map.put(key, value == JSONObject.NULL ? null : value);
			}
			return map;
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException("Bad JSON in answer of " + step, e);
		}
	}
}
