/*
 * Request parameters for enabling precise UWB ranging. They add a MAC address and its mode, a
 * preamble code index, a session id and session key info, a channel and a live time to the common
 * request fields. The byte arrays are stored and returned by reference, not copied, and they
 * default to null. The byte fields hold values from -128 to 127, and liveTime holds -32768 to
 * 32767; all of them default to 0. toString prints under the label
 * "UWBPreciseEnableRequestSpecParams", which is spelled differently from the class name, and shows
 * the arrays element by element.
 */
package protocol.spec;

import java.util.Arrays;

import wearable.protocol.AddressType;

public class UwbPreciseEnableRequestSpecParams extends RequestSpecParams {

    public AddressType macAddressMode;

    public byte[] macAddress;
    public byte preambleCodeIndex;

    public byte[] sessionId;

    public byte[] sessionKeyInfo;

    public byte channel;

    public short liveTime;

    public byte getChannel() {
        return channel;
    }

    public short getLiveTime() {
        return liveTime;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public AddressType getMacAddressMode() {
        return macAddressMode;
    }

    public byte getPreambleCodeIndex() {
        return preambleCodeIndex;
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    public byte[] getSessionKeyInfo() {
        return sessionKeyInfo;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public void setLiveTime(short liveTime) {
        this.liveTime = liveTime;
    }

    public void setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    public void setMacAddressMode(AddressType macAddressMode) {
        this.macAddressMode = macAddressMode;
    }

    public void setPreambleCodeIndex(byte preambleCodeIndex) {
        this.preambleCodeIndex = preambleCodeIndex;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionKeyInfo(byte[] sessionKeyInfo) {
        this.sessionKeyInfo = sessionKeyInfo;
    }

    @Override
    public String toString() {
        return "UWBPreciseEnableRequestSpecParams{" +
                "macAddressMode=" + macAddressMode +
                ", macAddress=" + Arrays.toString(macAddress) +
                ", preambleCodeIndex=" + preambleCodeIndex +
                ", sessionId=" + Arrays.toString(sessionId) +
                ", sessionKeyInfo=" + Arrays.toString(sessionKeyInfo) +
                ", channel=" + channel +
                ", liveTime=" + liveTime +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
