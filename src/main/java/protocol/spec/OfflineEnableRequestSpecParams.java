/*
 * Request parameters for enabling offline finding: a root key and a nearby duration on top of the
 * common request fields.
 */
package protocol.spec;

import java.util.Arrays;

public class OfflineEnableRequestSpecParams extends RequestSpecParams {
    /**
     * Stored and returned by reference, and it defaults to null.
     */
    public byte[] offlineFindRootKey;
    /**
     * The name gives the unit as seconds. As an int, it defaults to 0 when never set.
     */
    public int nearbyTotalSecs;

    public int getNearbyTotalSecs() {
        return nearbyTotalSecs;
    }

    public byte[] getOfflineFindRootKey() {
        return offlineFindRootKey;
    }

    public void setNearbyTotalSecs(int nearbyTotalSecs) {
        this.nearbyTotalSecs = nearbyTotalSecs;
    }

    public void setOfflineFindRootKey(byte[] offlineFindRootKey) {
        this.offlineFindRootKey = offlineFindRootKey;
    }

    @Override
    public String toString() {
        return "OfflineEnableRequestSpecParams{" +
                "offlineFindRootKey=" + Arrays.toString(offlineFindRootKey) +
                ", nearbyTotalSecs=" + nearbyTotalSecs +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
