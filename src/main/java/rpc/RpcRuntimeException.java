/*
 * Unchecked base exception for RPC errors, taking a message and an optional cause.
 */
package rpc;

public class RpcRuntimeException extends RuntimeException
{
    public RpcRuntimeException(String message)
    {
        super(message);
    }

    public RpcRuntimeException(String message, Throwable causedBy)
    {
        super(message, causedBy);
    }
}
