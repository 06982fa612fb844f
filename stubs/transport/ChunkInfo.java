// Stand-in for transport.ChunkInfo of the maker's cloud storage SDK (outside this tree): the
// per-transfer setting handed to UploadClient.execute, made from the caller's Readiness check.
package transport;

import app.upload.model.Readiness;

public class ChunkInfo {

    public final Readiness readiness;

    public ChunkInfo(Readiness readiness) {
        this.readiness = readiness;
    }

    public static class Factory {
        public static ChunkInfo create(Readiness readiness) {
            return new ChunkInfo(readiness);
        }
    }
}
