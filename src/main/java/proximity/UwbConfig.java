/*
 * Plain mutable holder for one UWB session's settings: ids, keys, timing, angle-of-arrival flag,
 * device type and role, channel and local address.
 */
package proximity;

import java.util.Arrays;

public class UwbConfig {
    public int uwbConfigId;
    public int sessionId;
    public int subSessionId;
    public byte[] sessionKey;
    public byte[] subSessionKey;
    public int slotDuration;
    public int updateRate;
    public boolean isAoaNeeded;
    public int deviceType;
    public int deviceRole;
    public int channel;
    public byte[] localAddress;

    @Override
    public String toString() {
        // Byte arrays print element by element through Arrays.toString, which prints "null" for an
        // unset array, so key bytes appear in the output too.
        return "UwbConfig{ uwbConfigId=" + this.uwbConfigId + ", sessionId=" + this.sessionId + ", subSessionId=" + this.subSessionId + ", sessionKey=" + Arrays.toString(this.sessionKey) + ", subSessionKey=" + Arrays.toString(this.subSessionKey) + ", slotDuration=" + this.slotDuration + ", updateRate=" + this.updateRate + ", isAoaNeeded=" + this.isAoaNeeded + ", deviceType=" + this.deviceType + ", deviceRole=" + this.deviceRole + ", channel=" + this.channel + ", localAddress=" + Arrays.toString(this.localAddress) + " }";
    }
}
