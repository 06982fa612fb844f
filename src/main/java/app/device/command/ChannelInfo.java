/*
 * Mutable holder for where and how a command goes: the device fid and edr address, the chosen
 * channel name, an optional device object, session, tag and extra strings, an Intent, a timeout
 * and an ack flag. CmdSender reads it to pick a route and writes the channel field back once it
 * has chosen one. After a send, the channel therefore reflects the route that send took.
 */
package app.device.command;

import android.content.Intent;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;

public class ChannelInfo {
    /**
     * Default timeout of 40,000 ms (40 * 1000). CmdSender.dispatchConnect passes it to
     * startConnect for queued BLE sends.
     */
    public int timeoutMs = 40*1000;
    public String channel;
    public String fid;
    public String edrAddress;
    public BluetoothDeviceExt deviceExt;
    public String sessionId;
    public String tag;
    public String extraData;

    public Intent intent;
    /**
     * Defaults to true. It is passed to the BLE layer on both the direct send and the
     * connect-and-send path.
     */
    public boolean ackRequired = true;

    public ChannelInfo(){

    }
    public ChannelInfo(String fid, String edrAddress){
        this.fid = fid;
        this.edrAddress = edrAddress;
    }

    /**
     * The address is read from deviceExt, so a null argument throws NullPointerException. fid and
     * channel stay null.
     */
    public ChannelInfo(BluetoothDeviceExt deviceExt){
        this.edrAddress = deviceExt.getAddress();
        this.deviceExt = deviceExt;
    }

    public ChannelInfo(String channel,String fid, String edrAddress){
        this.channel = channel;
        this.fid = fid;
        this.edrAddress = edrAddress;
    }

    public ChannelInfo(String edrAddress){
        this.edrAddress = edrAddress;
    }


    public String getEdrAddress() {
        return edrAddress;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public String getChannel() {
        return channel;
    }

    public BluetoothDeviceExt getDeviceExt() {
        return deviceExt;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTag() {
        return tag;
    }

    public String getFid() {
        return fid;
    }

    public String getExtraData() {
        return extraData;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isAckRequired() {
        return ackRequired;
    }

    public void setEdrAddress(String edrAddress) {
        this.edrAddress = edrAddress;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceExt(BluetoothDeviceExt deviceExt) {
        this.deviceExt = deviceExt;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    @Override
    public String toString() {
        // Shows only the device's address, or null when deviceExt is unset. Timeout, session, tag,
        // extra data, intent and ack flag are left out of the text.
        return "ChannelInfo{" +
                "channel='" + channel + '\'' +
                ", fid='" + fid + '\'' +
                ", edrAddress='" + edrAddress + '\'' +
                ", deviceExt=" + (deviceExt == null ? deviceExt : deviceExt.getAddress()) +
                '}';
    }
}
