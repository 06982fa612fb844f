/*
 * Scan result for a directory, holding only its path.
 */
package filecheck;

public class ScanResultPath implements ScanResult2
{
    public final String path;

    public ScanResultPath(String path)
    {
        this.path = path;
    }
}
