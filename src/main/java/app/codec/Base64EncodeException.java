package app.codec;

/**
 * Unchecked failure of a base64 encode, with the original failure as its cause.
 */
public class Base64EncodeException extends RuntimeException
{
    public Base64EncodeException ( String message, Throwable cause )
    {
        super(message,cause);
    }
}
