/*
 * Validates API parameters: the isValid and isNotEmpty predicates return booleans, and the check
 * methods log the name and value at debug level, then throw ApiException when the value is not
 * positive, null or empty.
 */
package accountutil;

import android.text.TextUtils;

import error.ApiException;

public class ParamChecker {
    public static final String TAG = "ParamChecker";

    /**
     * Only strictly positive values pass; zero and negatives return false.
     */
    public static boolean isValidInt(int value) {
        boolean result = false;
        if (value > 0) result = true;
        return result;
    }

    public static boolean isValidLong(long value) {
        boolean result = false;
        if (value > 0) result = true;
        return result;
    }

    public static boolean isNotEmpty(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            result = true;
        }
        return result;
    }

    /**
     * The Integer is unboxed when passed to isValidInt, so a null value throws
     * NullPointerException instead of ApiException; checkIntParam("page", 0) throws with message
     * "Invalid Int Param:page Value:0".
     */
    public static void checkIntParam(String name, Integer value) throws ApiException{
        android.util.Log.d(TAG, "checkParamValid() paramName:" + name + " paramValue:" + value);
        if (!isValidInt(value)) {
            throw new ApiException("Invalid Int Param:" + name + " Value:" + value);
        }
    }

    public static void checkLongParam(String name, Long value) throws ApiException{
        android.util.Log.d(TAG, "checkParamValid() paramName:" + name + " paramValue:" + value);
        if (!isValidLong(value)) {
            throw new ApiException("Invalid Long Param:" + name + " Value:" + value);
        }
    }

    public static void checkNotNull(String name, Object value) throws ApiException{
        android.util.Log.d(TAG, "checkParamValid() paramName:" + name + " paramValue:" + value);
        if (null == value) {
            throw new ApiException("Invalid Null Param:" + name);
        }
    }

    public static void checkNotEmpty(String name, String value) throws ApiException{
        android.util.Log.d(TAG, "checkParamValid() paramName:" + name + " paramValue:" + value);
        // TextUtils.isEmpty is true for null as well as a zero-length string, so both are
        // rejected.
        if (TextUtils.isEmpty(value)) {
            throw new ApiException("Invalid Empty String Param:" + name);
        }
    }
}
