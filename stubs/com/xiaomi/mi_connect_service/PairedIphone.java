// Stand-in for an iPhone of the account paired with this phone (the continuity service's trusted device, and a
// device of the milink pair service: ContinuityService), running the find app that serves findDeviceService. It keeps
// whether its app runs (the pair service's keep-alive), whether it tells its owner when it is left behind (the
// separate notify the phone sets) and whether it rings; on a channel from the phone it reads each request with the
// code's iPhone codec (PacketCodec.parseRequest) and answers it (PacketCodec.buildResponsePacket) with the request's
// message id: SEPARATE_NOTIFY, NOISE and STOP_NOISE.
package com.xiaomi.mi_connect_service;

import app.crypto.PacketCodec;

import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;
import protocol.spec.SeparateNotifyRequestSpecParams;
import response.NoiseResponse;
import response.ResponseContent;
import wearable.protocol.ResultCode;
import wearable.protocol.ToggleState;

public class PairedIphone extends ContinuityService.Peer {
    /** A phone, as the networking service types it. */
    public static final int PHONE_TYPE = 1;

    /** The find app runs on the iPhone (the pair service keeps it alive). */
    public volatile boolean appRunning = true;
    /** The left-behind notice the phone set on the iPhone (null: never set). */
    public volatile Boolean separateNotify;
    public volatile boolean ringing;

    public PairedIphone(String deviceId) {
        super(deviceId, PHONE_TYPE, 2);
        addService("com.xiaomi.finddevice", "findDeviceService");
    }

    @Override
    protected void onChannelData(ContinuityService.Link link, byte[] data, int messageType, int messageId) throws Exception {
        if (messageType != ContinuityService.REQUEST || !appRunning) {
            return;
        }
        RequestSpecParams request = PacketCodec.parseRequest(data);
        ResponseContent answer = new ResponseContent();
        switch (request.getCommandType()) {
            case SEPARATE_NOTIFY:
                separateNotify = ((SeparateNotifyRequestSpecParams) request).getSeparateNotifyStatus() == ToggleState.ENABLE;
                break;
            case NOISE:
                ringing = true;
                answer = new NoiseResponse();
                ((NoiseResponse) answer).setLeftDuration(((NoiseRequestSpecParams) request).getDuration());
                break;
            case STOP_NOISE:
                ringing = false;
                break;
            default:
                return;
        }
        answer.setResponseCode(ResultCode.SUCCESS);
        link.send(PacketCodec.buildResponsePacket(request, answer), ContinuityService.RESPONSE, messageId);
    }
}
