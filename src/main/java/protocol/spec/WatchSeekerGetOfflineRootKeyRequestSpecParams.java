/*
 * Request parameters for fetching an offline-find root key on behalf of a watch. They add a target
 * fid, an offline-find sequence number and a session key sequence to the common request fields.
 */
package protocol.spec;

public class WatchSeekerGetOfflineRootKeyRequestSpecParams extends RequestSpecParams {

    /**
     * The two String fields start as null. toString wraps them in single quotes, so an unset value
     * prints as null and not as 'null'.
     */
    public String targetFid;
    /**
     * A long that defaults to 0 when never set.
     */
    public long offlineFindSeq;
    public String sessionKeySeq;

    public long getOfflineFindSeq() {
        return offlineFindSeq;
    }

    public String getSessionKeySeq() {
        return sessionKeySeq;
    }

    public String getTargetFid() {
        return targetFid;
    }

    public void setOfflineFindSeq(long offlineFindSeq) {
        this.offlineFindSeq = offlineFindSeq;
    }

    public void setSessionKeySeq(String sessionKeySeq) {
        this.sessionKeySeq = sessionKeySeq;
    }

    public void setTargetFid(String targetFid) {
        this.targetFid = targetFid;
    }

    @Override
    public String toString() {
        return "WatchSeekerGetOfflineRootKeyRequestSpecParams{" +
                "targetFid='" + targetFid + '\'' +
                ", offlineFindSeq=" + offlineFindSeq +
                ", sessionKeySeq='" + sessionKeySeq + '\'' +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
