/*
 * Integer status codes: zero means success, and negatives mean failure or unknown.
 */
package app.json;

public class ResultCode {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_UNKNOWN = -2;

    public ResultCode() {
    }
}
