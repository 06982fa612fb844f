/*
 * Checked wrapper for a cause, with no extra data of its own.
 */
package filecheck;

public class FileCheckException extends Exception
{
    public FileCheckException(Throwable throwable)
    {
        super(throwable);
    }
}
