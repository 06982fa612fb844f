/*
 * Checked failure that keeps a numeric error code next to its cause.
 */
package filecheck;

public class FileChangeCheckException extends Exception
{
    public final int errCode;

    public FileChangeCheckException(int errCode, Throwable throwable)
    {
        super(throwable);
        this.errCode = errCode;
    }
}
