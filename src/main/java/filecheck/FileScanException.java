/*
 * Checked wrapper that the file-check implementations use for restore timeouts.
 */
package filecheck;

public class FileScanException extends Exception
{
    public FileScanException(Throwable e)
    {
        super(e);
    }
}
