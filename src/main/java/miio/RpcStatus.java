package miio;

/**
 * Status of a miio RPC exchange: a numeric code and its message, as written into the JSON
 * answer by RpcResponse.toJson.
 */
public enum RpcStatus {
    SUCCESS(0, "success");

    public final int code;
    public final String message;

    RpcStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
