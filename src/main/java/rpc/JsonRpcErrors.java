/*
 * Collects JSON-RPC error codes and helpers that each throw JsonRpcException. Device error codes
 * are shifted below SERVER_ERROR so they stay apart from the fixed protocol codes.
 */
package rpc;

import androidx.annotation.Nullable;

public final class JsonRpcErrors
{
    public static final int SERVER_ERROR = -32000;

    public static final int PARSE_ERROR = -32700;

    public static final int INVALID_REQUEST = -32600;

    public static final int METHOD_NOT_FOUND = -32601;

    public static final int INVALID_PARAMS = -32602;

    public static final int INTERNAL_ERROR = -32603;

    /**
     * Maps a device error code into the range below SERVER_ERROR.
     */
    public static int serverErrorCode(int deviceCode)
    {
        // Example: device code 5 becomes -32000 - 5 = -32005, while a negative device code lands
        // above -32000.
        return SERVER_ERROR - deviceCode;
    }

    public static void throwServerError(int deviceCode, @Nullable String data)
    {
        throwWithCause(deviceCode, data, null);
    }

    /**
     * data becomes the exception's message text and cause its details; callers still need a return
     * or throw after the call, since the compiler cannot see that it never returns.
     */
    public static void throwWithCause(int deviceCode, @Nullable String data, @Nullable String cause)
    {
        throw new JsonRpcException(serverErrorCode(deviceCode), data, cause);
    }

    public static final int DEVICE_ERROR = -31900;

    public static void throwInvalidRequest()
    {
        throw new JsonRpcException(INVALID_REQUEST, "The JSON sent is not a valid Request object");
    }

    public static void throwMethodNotFound()
    {
        throw new JsonRpcException(METHOD_NOT_FOUND, "The method does not exist / is not available");
    }

    public static void throwInvalidParams()
    {
        throw new JsonRpcException(INVALID_PARAMS, "Invalid method parameter(s)");
    }

    public static void throwInternalError()
    {
        throw new JsonRpcException(INTERNAL_ERROR, "Internal JSON-RPC error");
    }

    public static void throwParseError()
    {
        throw new JsonRpcException(PARSE_ERROR, "Invalid JSON was received by the server");
    }
}
