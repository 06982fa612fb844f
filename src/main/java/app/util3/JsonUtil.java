package app.util3;

import java.util.Map;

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
}
