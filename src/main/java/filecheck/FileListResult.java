/*
 * Holds a listing's paths and timestamp; the array is stored without copying.
 */
package filecheck;

public class FileListResult
{
    public final String[] files;
    public final long timestamp;

    public FileListResult(String[] files, long timestamp)
    {
        this.files = files;
        this.timestamp = timestamp;
    }
}
