// Stand-in for an accessory reached through a partner app's binder channel (a device, the host's
// side: the watch that the companion app serves as IFindBinderChannel). It keeps a device's state
// (its did, model, firmware, sn, the keys a BIND gave it, its session key, whether find and
// offline find are on) and answers the frames the app sends in the code's own wire format:
// requests read with MessageCodec.decodeFrame, plain answers written with MessageCodec.encodeFrame,
// the GET_BIND_INFO and CHANNEL_GET_NONCE contents written in the layout ResponseParser reads.
// BIND reads the keys from the bind block that the cloud stand-in packs (BindRequestSpec.packBindParams,
// not encrypted here); CHANNEL_GET_NONCE answers a fresh session key encrypted with the role key.
// Under the session key it rings (NOISE, until STOP_NOISE) and tells its battery (GET_DEVICE_INFO,
// written with PacketCodec.writeGetDeviceInfoBody).
package com.xiaomi.finddevice.externalservice;

import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

import app.crypto.CryptoPrimitives;
import app.crypto.MessageCodec;
import app.crypto.PacketCodec;
import protocol.spec.RequestSpecParams;
import response.DeviceInfoResponse;
import response.ResponseContent;
import wearable.protocol.ChargingState;
import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.ProtocolConstants;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

public class FindBinderChannelDevice extends IFindBinderChannel.Stub {
    public final long did;
    public final String model;
    public final String firmwareVersion;
    public final String sn;
    /** Each command the device received, in order. */
    public final List<CommandType> received = new CopyOnWriteArrayList<>();
    public volatile boolean findEnabled;
    public volatile boolean offlineFindEnabled;
    /** Whether the device is ringing (NOISE received, no STOP_NOISE since), and its battery level. */
    public volatile boolean ringing;
    public volatile short batteryLevel = 100;
    private final SecureRandom random = new SecureRandom();
    private byte[] primaryKey;
    private byte[] secondaryKey;
    private byte[] sessionKey;
    private byte[] nonce;
    private byte[] pendingSessionKey;
    private byte[] pendingRoleKey;

    public FindBinderChannelDevice(long did, String model, String firmwareVersion, String sn) {
        this.did = did;
        this.model = model;
        this.firmwareVersion = firmwareVersion;
        this.sn = sn;
    }

    @Override
    public synchronized void sendCmd(Bundle request, IFindBinderChannelCallback callback) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject findRequest = new JSONObject(request.getString("findRequest"));
            byte[] response = respond(Base64.decode(findRequest.getString("specData"), Base64.NO_WRAP));
            if (response == null) {
                answer.put("code", 1).put("message", "refused");
            } else {
                answer.put("code", 0).put("data", new JSONObject()
                        .put("edrAddress", findRequest.getString("edrAddress"))
                        .put("rspData", Base64.encodeToString(response, Base64.NO_WRAP)));
            }
        } catch (Exception e) {
            try {
                answer.put("code", 2).put("message", String.valueOf(e));
            } catch (org.json.JSONException ignored) {
                // a put of two plain values does not fail
            }
        }
        Bundle result = new Bundle();
        result.putString("businessResponse", answer.toString());
        try {
            callback.onResult(result);
        } catch (android.os.RemoteException ignored) {
            // the app is gone
        }
    }

    /** The device's answer frame to a request frame (null: refused); other channels' device stand-ins use it too. */
    public synchronized byte[] respond(byte[] frame) throws Exception {
        LocalData session = new LocalData();
        session.setSessionKey(sessionKey);
        RequestSpecParams spec = MessageCodec.decodeFrame(frame, session);
        received.add(spec.getCommandType());
        return answer(spec, frame, session);
    }

    private byte[] answer(RequestSpecParams spec, byte[] frame, LocalData session) throws Exception {
        // a NONE frame's payload follows the 14-byte header, the command code and its length
        byte[] payload = spec.getKeyType() == KeyType.NONE ? Arrays.copyOfRange(frame, 17, frame.length) : new byte[0];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(content);
        switch (spec.getCommandType()) {
            case GET_BIND_INFO:
                out.writeShort(1);
                out.writeLong(did);
                out.write(CryptoPrimitives.lengthPrefix(Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest(Long.toString(did).getBytes("UTF-8")), Base64.NO_WRAP).getBytes("UTF-8")));
                out.writeByte(findEnabled ? 1 : 0);
                out.writeByte(offlineFindEnabled ? 1 : 0);
                out.write(CryptoPrimitives.lengthPrefix(new byte[0]));
                out.write(CryptoPrimitives.lengthPrefix(new byte[0]));
                out.write(CryptoPrimitives.lengthPrefix(model.getBytes("UTF-8")));
                out.write(CryptoPrimitives.lengthPrefix(firmwareVersion.getBytes("UTF-8")));
                out.write(CryptoPrimitives.lengthPrefix(new byte[] {CommandType.BIND.getCode(), CommandType.UNBIND.getCode(),
                        CommandType.OFFLINE_ENABLE.getCode(), CommandType.OFFLINE_DISABLE.getCode(), CommandType.NOISE.getCode(),
                        CommandType.STOP_NOISE.getCode(), CommandType.GET_DEVICE_INFO.getCode()}));
                out.write(CryptoPrimitives.lengthPrefix(sn.getBytes("UTF-8")));
                return contentFrame(spec, content.toByteArray());
            case BIND: {
                in.skipBytes(24);
                in.readByte();
                DataInputStream keys = new DataInputStream(new ByteArrayInputStream(block(in)));
                primaryKey = block(keys);
                secondaryKey = block(keys);
                sessionKey = null;
                findEnabled = true;
                return ok(spec, session);
            }
            case CHANNEL_GET_NONCE: {
                KeyType role = KeyType.fromCode(in.readByte());
                byte[] roleKey = role == KeyType.PRIMARY_KEY ? primaryKey : role == KeyType.SECONDARY_KEY ? secondaryKey : null;
                if (roleKey == null) {
                    return null;
                }
                nonce = new byte[8];
                random.nextBytes(nonce);
                byte[] newSessionKey = new byte[16];
                random.nextBytes(newSessionKey);
                byte[] encrypted = CryptoPrimitives.aesGcmCrypt(Cipher.ENCRYPT_MODE, newSessionKey, roleKey,
                        new IvParameterSpec(CryptoPrimitives.packHeader(spec.getNonceTs(), spec.getTargetComponentId())));
                out.write(CryptoPrimitives.lengthPrefix(Base64.encodeToString(nonce, Base64.NO_WRAP).getBytes("UTF-8")));
                out.write(CryptoPrimitives.lengthPrefix(new byte[0]));
                out.write(CryptoPrimitives.lengthPrefix(new byte[0]));
                out.write(CryptoPrimitives.lengthPrefix(Base64.encodeToString(encrypted, Base64.NO_WRAP).getBytes("UTF-8")));
                sessionKey = null;
                pendingSessionKey = newSessionKey;
                pendingRoleKey = roleKey;
                return contentFrame(spec, content.toByteArray());
            }
            case CHANNEL_VERIFY_SIGN: {
                byte[] signedNonce = new byte[8];
                in.readFully(signedNonce);
                byte[] sign = new byte[32];
                in.readFully(sign);
                if (nonce == null || !Arrays.equals(nonce, signedNonce)
                        || !Arrays.equals(CryptoPrimitives.hmacSha256(nonce, pendingRoleKey), sign)) {
                    return null;
                }
                sessionKey = pendingSessionKey;
                return ok(spec, session);
            }
            case NOISE:
            case STOP_NOISE:
                if (sessionKey == null) {
                    return null;
                }
                ringing = spec.getCommandType() == CommandType.NOISE;
                return ok(spec, session);
            case GET_DEVICE_INFO: {
                if (sessionKey == null) {
                    return null;
                }
                DeviceInfoResponse info = new DeviceInfoResponse();
                info.setBatteryLevel(batteryLevel);
                info.setCharging(ChargingState.NOT_CHARGING);
                info.setFirmwareVersion(firmwareVersion);
                PacketCodec.writeGetDeviceInfoBody(out, info);
                return contentFrame(spec, content.toByteArray());
            }
            case OFFLINE_ENABLE:
                offlineFindEnabled = true;
                return ok(spec, session);
            case OFFLINE_DISABLE:
                offlineFindEnabled = false;
                return ok(spec, session);
            case UNBIND:
                findEnabled = false;
                offlineFindEnabled = false;
                primaryKey = null;
                secondaryKey = null;
                sessionKey = null;
                return ok(spec, session);
            default:
                return null;
        }
    }

    private static byte[] block(DataInputStream in) throws java.io.IOException {
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    private static byte[] ok(RequestSpecParams spec, LocalData session) throws Exception {
        ResponseContent ok = new ResponseContent();
        ok.setResponseCode(ResultCode.SUCCESS);
        return MessageCodec.encodeFrame(spec, ok, session);
    }

    /**
     * An answer frame as MessageCodec.encodeFrame lays it out, its content after the result code
     * (encrypted with the session key for a SESSION_KEY request).
     */
    private byte[] contentFrame(RequestSpecParams spec, byte[] fields) throws Exception {
        return answerFrame(spec, fields, spec.getKeyType() == KeyType.SESSION_KEY ? sessionKey : null);
    }

    /** The same frame for any device stand-in: its body sealed with the key when one is given. */
    public static byte[] answerFrame(RequestSpecParams spec, byte[] fields, byte[] sealKey) throws Exception {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(ResultCode.SUCCESS.getCode());
        content.write(fields);
        ByteArrayOutputStream region = new ByteArrayOutputStream();
        region.write(Region.ALL.getCode());
        region.write(CryptoPrimitives.lengthPrefix(content.toByteArray()));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(spec.getCommandType().getCode());
        body.write(CryptoPrimitives.lengthPrefix(region.toByteArray()));
        byte[] encoded = body.toByteArray();
        if (sealKey != null) {
            encoded = CryptoPrimitives.aesGcmCrypt(Cipher.ENCRYPT_MODE, encoded, sealKey,
                    new IvParameterSpec(CryptoPrimitives.packHeader(spec.getNonceTs(), spec.getTargetComponentId())));
        }
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(value);
        out.writeByte(spec.getKeyType().getCode());
        out.writeLong(spec.getNonceTs());
        out.writeByte(spec.getTargetComponentId());
        out.writeByte(ResultCode.SUCCESS.getCode());
        out.write(encoded);
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(ProtocolConstants.prefixB);
        whole.write(CryptoPrimitives.lengthPrefix(value.toByteArray()));
        return whole.toByteArray();
    }
}
