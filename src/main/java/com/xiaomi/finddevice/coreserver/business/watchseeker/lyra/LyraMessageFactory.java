/*
 * Converts between typed Lyra protocol messages and the ChannelMessage envelope that travels over
 * the device channel. buildMessage stamps an outgoing message with its code, serialized content,
 * the current shared session key sequence and this device's fid. parseMessage picks a message
 * class from the numeric code, resyncs the session key when an encrypted message carries a
 * different sequence, then fills the message from the content. Both methods read and parseMessage
 * may write the static session state held in SessionKeyUtil.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.EncryptLyraMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.GetOfflineRootKeyAckMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.GetOfflineRootKeyReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.GetOfflineStateAckMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.HandleAckMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.HandleReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.LyraMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.NoiseReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.OpenOfflineFindAckMessage;

import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

public class LyraMessageFactory {

    /**
     * The sequence is read from SessionKeyUtil at build time, so the receiver can detect which
     * session key was used to produce the content.
     */
    public static ChannelMessage buildMessage(LyraMessage lyraMessage) {
        ChannelMessage channelMessage = new ChannelMessage();
        channelMessage.msgCode = lyraMessage.messageCode;
        channelMessage.msgContent = lyraMessage.getByteContent();
        channelMessage.sessionKeySeq = SessionKeyUtil.sessionSqe;
        channelMessage.did = DeviceFidManager.getFid(Application.getCurrent());
        return channelMessage;
    }

    /**
     * Returns null for an unrecognised code or when any step fails, so callers must null-check the
     * result.
     */
    public static LyraMessage parseMessage(ChannelMessage channelMessage) {
        LyraMessage lyraMessage = null;
        switch (channelMessage.msgCode) {
            case 4:
                lyraMessage = new GetOfflineStateAckMessage();
                break;
            case 6:
                lyraMessage = new GetOfflineRootKeyAckMessage();
                break;
            case 5:
                lyraMessage = new GetOfflineRootKeyReqMessage();
                break;
            case 8:
                lyraMessage = new OpenOfflineFindAckMessage();
                break;
            case 2:
                lyraMessage = new HandleAckMessage();
                break;
            case 1:
                lyraMessage = new HandleReqMessage();
                break;
            case 9:
                lyraMessage = new NoiseReqMessage();
            default:
                break;
        }
        if (lyraMessage != null) {
            try {
                // Only encrypted messages depend on the session key, so plain messages skip the
                // sequence check and never trigger a refresh.
                if (lyraMessage instanceof EncryptLyraMessage ) {
                    long getLocalSessionKeySeq =SessionKeyUtil.sessionSqe;
                    if (getLocalSessionKeySeq != channelMessage.sessionKeySeq) {
                        // The remote sequence is adopted before refreshing; if the refresh throws,
                        // the old value is put back so the local sequence never claims a key that
                        // was not fetched.
                        SessionKeyUtil.sessionSqe=channelMessage.sessionKeySeq;
                        try {
                            SessionKeyUtil.refreshSessionKey();
                        } catch (Exception refreshError) {
                            SessionKeyUtil.sessionSqe = getLocalSessionKeySeq;
                            // Rethrown to the outer catch, which logs it and makes parseMessage
                            // return null.
                            throw refreshError;
                        }
                    }
                }
                lyraMessage.initBy(channelMessage.msgContent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e);
                return null;
            }
        }
        return lyraMessage;
    }
}
