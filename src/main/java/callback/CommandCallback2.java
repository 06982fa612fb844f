package callback;

import response.ResponseSpecResult;

/**
 * Result of one command sent to a device through a channel: either the parsed response with the
 * raw response bytes, or an error code with its message. address and fid name the device;
 * nonceTs is the nonce timestamp of the request. Listeners of a nearby connection also hear of
 * its loss and of RSSI readings; those do nothing unless overridden.
 */
public abstract class CommandCallback2 {

    public abstract void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData);

    public abstract void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg);

    public void onDisconnected() {
    }

    public void onReadRemoteRssi(String channel, int status, String fid, int rssi) {
    }
}
