/*
 * Holds one command request in one of three shapes, chosen by the constructor and recorded in
 * messageType. Shape 1 carries a ready payload with an explicit timestamp. Shape 2 carries request
 * spec params, and their nonce timestamp becomes the timestamp. Shape 0 carries a command id, a
 * base parameter and an SDK callback. Fields that a constructor does not set keep Java defaults:
 * null, or 0 for numbers.
 */
package app.command;

import android.os.Build;

import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import androidx.annotation.RequiresApi;

import app.device.command.KeyInfo;
import protocol.spec.RequestSpecParams;
import callback.CommandCallback2;

@RequiresApi(api = Build.VERSION_CODES.P)
public class ChannelRequest {
    /**
     * Only messageType is final; every other field is public and can be reassigned after
     * construction.
     */
    public final short messageType;
    public String address;
    public String deviceId;
    public KeyInfo protocol;
    public long timestamp;
    public byte[] payload;
    public CommandCallback2 responseCallback;
    public RequestSpecParams keyInfo;
    public int commandId;
    public BaseParam baseParam;
    public CommandCallback commandCallback;
    public ChannelRequest(String address, String deviceId, KeyInfo protocol, long timestamp, byte[] payload, CommandCallback2 responseCallback) {
        this.messageType = 1;
        this.address = address;
        this.deviceId = deviceId;
        this.protocol = protocol;
        this.timestamp = timestamp;
        this.payload = payload;
        this.responseCallback = responseCallback;
    }
    public ChannelRequest(String address, String deviceId, KeyInfo protocol, RequestSpecParams keyInfo, CommandCallback2 responseCallback) {
        this.messageType = 2;
        this.address = address;
        this.deviceId = deviceId;
        this.protocol = protocol;
        this.keyInfo = keyInfo;
        // keyInfo must be non-null, since it is dereferenced here to copy its nonce timestamp.
        this.timestamp = keyInfo.getNonceTs();
        this.responseCallback = responseCallback;
    }
    public ChannelRequest(String address, int commandId, BaseParam baseParam,CommandCallback commandCallback) {
        // Shape 0 leaves deviceId, protocol, payload, keyInfo and responseCallback null and
        // timestamp 0.
        this.messageType = 0;
        this.address = address;
        this.commandId = commandId;
        this.baseParam = baseParam;
        this.commandCallback = commandCallback;
    }

}
