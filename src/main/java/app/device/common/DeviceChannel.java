/*
 * Builds device commands and addresses them to a fixed channel, encodes responses, and reads the
 * local trusted device id. Both send methods follow one pattern: they put the target device id
 * into a ChannelInfo as extra data, set the channel name, and pass it to CmdSender with a null
 * second argument and the caller's callback, which receives the outcome.
 */
package app.device.common;

import response.ResponseContent;

import android.content.Context;

import com.xiaomi.continuity.networking.NetworkingManager;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import app.command.CmdManager;
import app.crypto.MessageCodec;
import app.device.CommandBuilder;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import protocol.spec.RequestSpecParams;
import callback.CommandCallback2;
import wearable.protocol.ResultCode;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class DeviceChannel {

    public static void sendCommand(String deviceId, CommandCallback2 listener) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setExtraData(deviceId);
        channelInfo.setChannel("channel_lyr_iphone");
        CmdSender.INSTANCE.sendCmdOwner(channelInfo, null, CommandBuilder.buildGetDeviceInfo(), listener);
    }

    public static void sendOpenCommand(String deviceId, boolean open, CommandCallback2 listener) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setExtraData(deviceId);
        channelInfo.setChannel("channel_lyr_iphone");
        CmdSender.INSTANCE.sendCmdOwner(channelInfo, null, CommandBuilder.buildSeparateNotify(open), listener);
    }

    /**
     * Only the result code goes into a fresh ResponseContent, which is encoded against the request
     * parameters with the config from CmdManager; codec failures surface as the declared checked
     * exceptions.
     */
    public static byte[] encryptRequest(RequestSpecParams requestSpecParams, ResultCode resultCode) throws GeneralSecurityException, IOException {
        ResponseContent responseContent = new ResponseContent();
        responseContent.setResponseCode(resultCode);
        return MessageCodec.encodeFrame(requestSpecParams, responseContent, CmdManager.createAppleConfig());
    }

    public static String getTrustedDeviceId(Context context) {
        // A null context and a missing local device info both give an empty string rather than
        // null.
        if (context == null) {
            return "";
        }
        TrustedDeviceInfo localDeviceInfo = NetworkingManager.getInstance(context).getLocalDeviceInfo();
        if (localDeviceInfo == null) {
            return "";
        }
        return localDeviceInfo.getDeviceId();
    }
}
