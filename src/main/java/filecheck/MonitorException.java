/*
 * Checked wrapper that FileMonitorImpl uses for delete timeouts.
 */
package filecheck;

public class MonitorException extends Exception
{
    public MonitorException(Throwable throwable)
    {
        super(throwable);
    }
}
