/*
 * Turns request parameters into the bytes, or the Base64 text, to send. It picks a MessageCodec
 * for the command type and lets that codec serialize the request together with the local data.
 */
package app.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;

import app.uwb.codec.DeviceInfoCodec;
import app.uwb.codec.NoiseCodec;
import app.uwb.codec.SeparateNotifyCodec;
import app.uwb.codec.StopNoiseCodec;

import encoding.Base64Util;

import wearable.protocol.LocalData;

import protocol.spec.RequestSpecParams;

import app.uwb.codec.MessageCodec;

/**
 * 外接请求发送层请调用该类来转换请求参数
 */
public class RequestEncoder {
    /**
     * 转换方法
     * @param requestSpecParams 请求参数
     * @param localData 上下文本地数据
     * @return 请求的base64字符串
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static String encodeRequestToString(RequestSpecParams requestSpecParams, LocalData localData) throws GeneralSecurityException, IOException {
        // Returns the Base64 text of the bytes from encodeRequest; any exception raised during
        // encoding propagates unchanged.
        return Base64Util.encode(encodeRequest(requestSpecParams, localData));
    }

    /**
     * 转换方法
     * @param requestSpecParams 请求参数
     * @param localData 上下文本地数据
     * @return 请求的二进制数组数据
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static byte[] encodeRequest(RequestSpecParams requestSpecParams, LocalData localData) throws GeneralSecurityException, IOException {
        // Checked before the switch, because switching on a null enum would throw
        // NullPointerException instead of this message.
        if (requestSpecParams.getCommandType() == null) {
            throw new IllegalArgumentException("requestSpecParams.commandType is null");
        }
        MessageCodec messageCodec;
        switch (requestSpecParams.getCommandType()) {
            case NOISE:
                messageCodec = NoiseCodec.getInstance();
                break;
            case STOP_NOISE:
                messageCodec = StopNoiseCodec.getInstance();
                break;
            case GET_DEVICE_INFO:
                messageCodec = DeviceInfoCodec.getInstance();
                break;
            case SEPARATE_NOTIFY:
                messageCodec = SeparateNotifyCodec.getInstance();
                break;
            // Command types that have no codec case here are rejected rather than sent.
            default:
                throw new IllegalArgumentException("requestSpecParams.commandType is illegal");
        }
        // The chosen codec alone decides the byte layout of the request.
        return messageCodec.serialize(requestSpecParams, localData);
    }
}
