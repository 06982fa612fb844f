/*
 * Request parameters for the separation notification setting, which add a ToggleState to the
 * common request fields.
 */
package protocol.spec;

import wearable.protocol.ToggleState;

public class SeparateNotifyRequestSpecParams extends RequestSpecParams {

    /**
     * Null until set, which is a distinct state from either toggle value.
     */
    public ToggleState separateNotifyStatus;

    public ToggleState getSeparateNotifyStatus() {
        return separateNotifyStatus;
    }

    public void setSeparateNotifyStatus(ToggleState separateNotifyStatus) {
        this.separateNotifyStatus = separateNotifyStatus;
    }

    @Override
    public String toString() {
        return "SeparateNotifyRequestSpecParams{" +
                "separateNotifyStatus=" + separateNotifyStatus +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
