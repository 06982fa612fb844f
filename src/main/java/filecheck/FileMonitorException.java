/*
 * Checked failure that carries the error code of its cause.
 */
package filecheck;

public class FileMonitorException extends Exception
{
    public final int errCode;

    public FileMonitorException(int errCode, Throwable e)
    {
        super(e);
        this.errCode = errCode;
    }
}
