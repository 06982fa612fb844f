package app.cloud.util;

import accountutil.ParamChecker;
import error.ApiException;

/**
 * Each put method only checks its value through ParamChecker and stores nothing. Invalid input
 * throws ApiException.
 */
@Deprecated
public class PreferenceFacade {

	public static void putInteger(String key, Integer value) throws ApiException {
		ParamChecker.checkInteger(key, value);
	}

	public static void putLong(String key, Long value) throws ApiException {
		ParamChecker.checkLong(key, value);
	}

	/**
	 * These validators only forward to ParamChecker and do not throw.
	 */
	public static boolean validateInteger(Integer value) {
		return ParamChecker.validateInteger(value);
	}

	public static boolean validateLong(Long value) {
		return ParamChecker.validateLong(value);
	}

	public static boolean validateString(String value) {
		return ParamChecker.validateString(value);
	}

	public static void putObject(String key, Object value) throws ApiException {
		ParamChecker.checkObject(key, value);
	}

	public static void putString(String key, String value) throws ApiException {
		ParamChecker.checkString(key, value);
	}
}
