/*
 * Request parameters for a noise command: a duration and a volume level on top of the common
 * request fields.
 */
package protocol.spec;

import wearable.protocol.Priority;

public class NoiseRequestSpecParams extends RequestSpecParams {

    /**
     * An int that defaults to 0 when never set.
     */
    public int duration;
    /**
     * Starts as Priority.DEFAULT, so it is never null unless a caller explicitly sets null.
     */
    public Priority volumeLevel = Priority.DEFAULT;

    public int getDuration() {
        return duration;
    }

    public Priority getVolumeLevel() {
        return volumeLevel;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVolumeLevel(Priority volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    @Override
    public String toString() {
        return "NoiseRequestSpecParams{" +
                "duration=" + duration +
                ", volumeLevel=" + volumeLevel +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
