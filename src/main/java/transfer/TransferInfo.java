/*
 * Describes a file for transfer: its name, MIME type, length, timestamp, status, raw data,
 * encryption details and indexed segments. Each segment is a Manifest holding a file name, a path,
 * chunk keys and a size.
 */
package transfer;

import app.download.EncryptInfo;

public interface TransferInfo {
    /**
     * Values returned by getStatus: 0 means none and -1 means error.
     */
    int STATUS_NONE = 0;
    int STATUS_ERROR = -1;

    String[] getNames(long limit);
    String getName();
    String getMimeType();
    long getLength();
    long getTimestamp();
    int getStatus();
    byte[] getData();
    EncryptInfo getEncoding();
    int getSize();
    Manifest getSegment(int index);

    class Manifest {
        public final String[] chunkKeys;
        public final String fileName;
        public final long size;
        public final String path;

        public Manifest(String fileName, String path, String[] chunkKeys, long size) {
            this.fileName = fileName;
            this.path = path;
            this.chunkKeys = chunkKeys;
            this.size = size;
        }

        /**
         * Returns the array itself, so any change a caller makes shows in the manifest.
         */
        public String[] getChunkKeys() {
            return chunkKeys;
        }
    }
}
