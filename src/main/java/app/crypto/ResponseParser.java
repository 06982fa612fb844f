package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import response.BindInfoResponse;
import response.ChannelGetNonceResponse;
import response.DeviceInfoResponse;
import response.LogCollectionResponse;
import response.NoiseResponse;
import response.ResponseContent;
import response.ResponseSpecResult;
import response.WatchSeekerOfflineRootKeyResponse;
import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.ProtocolConstants;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;
import wearable.protocol.StatusCodec;

/**
 * Reads a device's response frame, the counterpart of MessageCodec.encodeFrame and
 * PacketCodec.buildResponsePacket: prefixB, the length, key type, nonce, target component and
 * result code, then the value, decrypted with the session key (IV from nonce and component) for a
 * SESSION_KEY frame. The value holds the command code and one region block whose content starts
 * with its result code; NOISE (with the remaining time when present), GET_DEVICE_INFO,
 * WATCH_SEEKER_GET_OFFLINE_ROOT_KEY, GET_BIND_INFO, CHANNEL_GET_NONCE and LOG_COLLECTION contents
 * are read into their typed responses, other commands keep the result code only. The tree has no
 * device-side writer for the last three: their fields are read in the order their classes
 * declare them, with the conventions used here (big-endian fixed-size numbers, length-prefixed
 * UTF-8 strings and byte blocks; supportCmds as a block of command code bytes, as
 * CommandType.fromCodes reads it).
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    public static ResponseSpecResult parse(byte[] bytes, LocalData localData) throws IOException, GeneralSecurityException {
        ResponseSpecResult result = new ResponseSpecResult();
        DataInputStream header = new DataInputStream(new ByteArrayInputStream(bytes));
        byte[] prefix = new byte[2];
        header.readFully(prefix);
        CryptoPrimitives.checkArgument(Arrays.equals(ProtocolConstants.prefixB, prefix), "responseSpec prefix is wrong");
        int packetLen = header.readUnsignedShort();
        CryptoPrimitives.checkArgument(packetLen == bytes.length - 4, "responseSpec length is wrong");
        result.setKeyType(KeyType.fromCode(header.readByte()));
        result.setNonceTs(header.readLong());
        result.setTargetComponentId(header.readByte());
        result.setResponseCode(ResultCode.fromCode(header.readByte()));
        if (result.getResponseCode() != ResultCode.SUCCESS) {
            return result;
        }

        byte[] value = new byte[header.available()];
        header.readFully(value);
        if (result.getKeyType() == KeyType.SESSION_KEY) {
            CryptoPrimitives.checkArgument(localData != null && localData.getSessionKey() != null, "sessionKey is null");
            byte[] iv = CryptoPrimitives.packHeader(result.getNonceTs(), result.getTargetComponentId());
            value = CryptoPrimitives.aesGcmCrypt(Cipher.DECRYPT_MODE, value, localData.getSessionKey(), new IvParameterSpec(iv));
        } else {
            CryptoPrimitives.checkArgument(result.getKeyType() == KeyType.NONE, "responseSpec keyType not supported: " + result.getKeyType());
        }

        DataInputStream body = new DataInputStream(new ByteArrayInputStream(value));
        CommandType commandType = CommandType.fromCode(body.readByte());
        result.setCommandType(commandType);
        DataInputStream regionBlock = new DataInputStream(new ByteArrayInputStream(readLengthPrefixed(body)));
        Region region = Region.fromCode(regionBlock.readByte());
        DataInputStream content = new DataInputStream(new ByteArrayInputStream(readLengthPrefixed(regionBlock)));
        ResultCode contentCode = ResultCode.fromCode(content.readByte());

        ResponseContent responseContent = contentCode == ResultCode.SUCCESS
                ? readContent(commandType, content) : new ResponseContent();
        responseContent.setResponseCode(contentCode);
        Map<Region, ResponseContent> responseMap = new HashMap<>();
        responseMap.put(region, responseContent);
        result.setResponseMap(responseMap);
        return result;
    }

    private static ResponseContent readContent(CommandType commandType, DataInputStream content) throws IOException {
        switch (commandType) {
            case NOISE: {
                // the remaining ring time follows the result code only in a device's answer
                // (PacketCodec); a bare acknowledgement (MessageCodec.encodeFrame) ends there
                NoiseResponse noise = new NoiseResponse();
                if (content.available() >= 4) {
                    noise.setLeftDuration(content.readInt());
                }
                return noise;
            }
            case GET_DEVICE_INFO: {
                DeviceInfoResponse info = new DeviceInfoResponse();
                info.setBatteryLevel(content.readShort());
                byte status = content.readByte();
                info.setCharging(StatusCodec.parseChargingState(status));
                info.setWearing(StatusCodec.parseWearState(status));
                info.setInBox(StatusCodec.parseBoxState(status));
                content.readShort();
                info.setFirmwareVersion(readString(content));
                return info;
            }
            case WATCH_SEEKER_GET_OFFLINE_ROOT_KEY: {
                WatchSeekerOfflineRootKeyResponse rootKey = new WatchSeekerOfflineRootKeyResponse();
                boolean enabled = content.readByte() != 0;
                rootKey.setOfflineFindEnabled(enabled);
                if (enabled) {
                    rootKey.setEncryptedOfflineRootKey(readLengthPrefixed(content));
                }
                return rootKey;
            }
            case GET_BIND_INFO: {
                BindInfoResponse bindInfo = new BindInfoResponse();
                bindInfo.setDeviceType(content.readShort());
                bindInfo.setDid(content.readLong());
                bindInfo.setDidSign(readString(content));
                bindInfo.setAccessoryFindEnable(content.readByte());
                bindInfo.setAccessoryOfflineFindEnable(content.readByte());
                bindInfo.setAccountHashIdentifier(readLengthPrefixed(content));
                bindInfo.setAccountMaskIdentifier(readString(content));
                bindInfo.setModel(readString(content));
                bindInfo.setFirmwareVersion(readString(content));
                bindInfo.setSupportCmds(CommandType.fromCodes(readLengthPrefixed(content)));
                bindInfo.setSn(readString(content));
                return bindInfo;
            }
            case CHANNEL_GET_NONCE: {
                ChannelGetNonceResponse nonce = new ChannelGetNonceResponse();
                nonce.setNonceHex(readString(content));
                nonce.setEncryptedThirdKeyWithPrefixHex(readString(content));
                nonce.setTPublicKeyHex(readString(content));
                nonce.setEncryptedSessionKeyHex(readString(content));
                return nonce;
            }
            case LOG_COLLECTION: {
                LogCollectionResponse shard = new LogCollectionResponse();
                shard.setLogData(readLengthPrefixed(content));
                shard.setCurrentShardingNo(content.readShort());
                shard.setAllShardingNo(content.readShort());
                return shard;
            }
            default:
                return new ResponseContent();
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(readLengthPrefixed(in), "UTF-8");
    }

    private static byte[] readLengthPrefixed(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        CryptoPrimitives.checkArgument(length <= in.available(), "responseSpec block length is wrong");
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }
}
