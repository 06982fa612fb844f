/*
 * Request parameters for enabling the beacon, which add only a duration to the common request
 * fields.
 */
package protocol.spec;

public class MiBeaconEnableRequestSpecParams extends RequestSpecParams {

    /**
     * Stored as a short, so the value must fit in -32768 to 32767, and it defaults to 0.
     */
    public short duration;

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "MiBeaconEnableRequestSpecParams{" +
                "duration=" + duration +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
