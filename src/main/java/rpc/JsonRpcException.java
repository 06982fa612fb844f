/*
 * Runtime exception for JSON-RPC failures that keeps the code, message and details as separate
 * fields and also composes them into one exception message.
 */
package rpc;

public final class JsonRpcException extends RpcRuntimeException
{
    public final Integer code;
    public final String errorMessage;
    public final String details;

    public JsonRpcException(String errorMessage)
    {
        super(errorMessage);
        // The message-only form has no code, so getCode returns null, and the exception message is
        // the raw text, not built by buildMessage.
        this.code = null;
        this.errorMessage = errorMessage;
        this.details = null;
    }

    public JsonRpcException(Integer code,
        String errorMessage)
    {
        this(code, errorMessage, null);
    }

    public JsonRpcException(Integer code,
        String errorMessage,
        String details)
    {
        super(buildMessage(code, errorMessage, details));
        this.code = code;
        this.errorMessage = errorMessage;
        this.details = details;
    }

    /**
     * Example: code -32602, message "Invalid method parameter(s)" and no details give "jsonrpc
     * error[-32602] : Invalid method parameter(s)"; details add a new line starting "Caused by ".
     */
    public static String buildMessage(Integer code, String errorMessage, String details)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("jsonrpc error");

        if(code != null)
            builder.append("[")
                .append(code)
                .append("]");

        builder.append(" : ");

        if(errorMessage != null)
            builder.append(errorMessage);

        if(details != null)
            builder.append("\n")
                .append("Caused by ")
                .append(details);

        return builder.toString();
    }

    public Integer getCode()
    {
        return code;
    }

    public String getDetails()
    {
        return details;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
