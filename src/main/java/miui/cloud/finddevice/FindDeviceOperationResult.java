/*
 * Carries the outcome of one find-device request: a type tag, an error code and an error message.
 * Values come from the static factories, each of which fixes the type, or from a parcel.
 * FindDeviceStatusManager reads the type to choose between returning normally and throwing
 * FindDeviceStatusManagerException. The parcel form is the three fields in a fixed order: type,
 * errorCode, errorMessage.
 */
package miui.cloud.finddevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a request to FindDeviceStatusManagerService. A common error carries one of the
 * service's built-in codes (-2 auth, -3 missing credential, -4 request, -5 http, -6 response,
 * -7 api, -8 IO, -100 interrupted, 1 unknown); an operation-failed error carries the server's own
 * error code.
 */
public class FindDeviceOperationResult implements Parcelable {
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_COMMON_ERROR = 1;
    public static final int TYPE_OPERATION_FAILED = 2;
    public static final int TYPE_ACCESS_DENIED = 3;

    /**
     * type holds one of the TYPE_ constants. The factories set errorCode to 0 for success and
     * access-denied results, so the code carries a value only for the two error types.
     */
    public int type;
    public int errorCode;
    public String errorMessage;

    /**
     * Private, so outside code gets results only from the factories or from a parcel. For example,
     * buildCommonErrorResult(-8, msg) gives type 1 with errorCode -8.
     */
    private FindDeviceOperationResult(int type, int errorCode, String errorMessage) {
        this.type = type;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static FindDeviceOperationResult buildSuccessResult() {
        return new FindDeviceOperationResult(TYPE_SUCCESS, 0, null);
    }

    public static FindDeviceOperationResult buildCommonErrorResult(int code, String message) {
        return new FindDeviceOperationResult(TYPE_COMMON_ERROR, code, message);
    }

    public static FindDeviceOperationResult buildOperationFailedErrorResult(int code, String message) {
        return new FindDeviceOperationResult(TYPE_OPERATION_FAILED, code, message);
    }

    public static FindDeviceOperationResult buildAccessDeniedResult(String message) {
        return new FindDeviceOperationResult(TYPE_ACCESS_DENIED, 0, message);
    }

    /**
     * Only type 0 counts as success; any other value, including one outside 0 to 3 read from a
     * parcel, reports failure.
     */
    public boolean isSuccess() {
        return type == TYPE_SUCCESS;
    }

    /**
     * Null-tolerant: returns "NULL" for a null result instead of throwing.
     */
    public static String getDebugString(FindDeviceOperationResult result) {
        return result == null ? "NULL" : "FindDeviceOperationResult{" +
                "type=" + result.type +
                ", errorCode=" + result.errorCode +
                ", errorMessage='" + result.errorMessage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(errorCode);
        // errorMessage may be null, and Parcel's writeString and readString carry null through.
        dest.writeString(errorMessage);
    }

    /**
     * Must read the three fields in exactly the order writeToParcel writes them.
     */
    private FindDeviceOperationResult(Parcel in) {
        type = in.readInt();
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    public static final Creator<FindDeviceOperationResult> CREATOR = new Creator<FindDeviceOperationResult>() {
        @Override
        public FindDeviceOperationResult[] newArray(int size) {
            return new FindDeviceOperationResult[size];
        }

        @Override
        public FindDeviceOperationResult createFromParcel(Parcel in) {
            return new FindDeviceOperationResult(in);
        }
    };
}
