package app.codec;

/**
 * Unchecked failure of a base64 decode, with the original failure as its cause.
 */
public class Base64DecodeException extends RuntimeException
{
    public Base64DecodeException ( String message, Throwable cause )
    {
        super(message,cause);
    }
}
