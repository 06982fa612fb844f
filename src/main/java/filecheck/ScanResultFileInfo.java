package filecheck;

public class ScanResultFileInfo implements ScanResult2
{
    public final String path;
    public final long size;
    public final String md5;
    public final String sha1;

    /**
     * Result for a regular file: its path, size in bytes and the MD5 and SHA-1 of its content.
     */
    public ScanResultFileInfo(String path, long size, String md5, String sha1)
    {
        this.path = path;
        this.size = size;
        this.md5 = md5;
        this.sha1 = sha1;
    }
}
