/*
 * Static wrappers that pass each key and value to a ParamChecker method. The put methods run a
 * check that can throw ApiException, and the validate methods return the checker's boolean result.
 * Nothing is kept between calls.
 */
package app.cloud.util;

import accountutil.ParamChecker;
import error.ApiException;

@Deprecated
public class PreferenceFacade {

	public static void putInteger(String key, Integer value) throws ApiException {
		ParamChecker.checkIntParam(key, value);
	}

	public static void putLong(String key, Long value) throws ApiException {
		ParamChecker.checkLongParam(key, value);
	}

	public static boolean validateInteger(Integer value) {
		return ParamChecker.isValidInt(value);
	}

	public static boolean validateLong(Long value) {
		return ParamChecker.isValidLong(value);
	}

	public static boolean validateString(String value) {
		return ParamChecker.isNotEmpty(value);
	}

	public static void putObject(String key, Object value) throws ApiException {
		ParamChecker.checkNotNull(key, value);
	}

	public static void putString(String key, String value) throws ApiException {
		ParamChecker.checkNotEmpty(key, value);
	}
}
