/*
 * Final unchecked RPC exception for service failures, adding no state beyond RpcRuntimeException's
 * message and cause.
 */
package rpc;

public final class RpcServiceException extends RpcRuntimeException
{
    public RpcServiceException(String message)
    {
        super(message);
    }

    public RpcServiceException(String message, Throwable causedBy)
    {
        super(message, causedBy);
    }
}
