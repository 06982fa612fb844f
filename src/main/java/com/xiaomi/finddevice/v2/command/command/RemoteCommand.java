package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import account.auth.FindService;
import app.proxy.Logger;
import app.proxy.StreamUtils;
import finddevice.GatewayConfig;
import finddevice.ServiceClient;

import com.xiaomi.finddevice.common.util.KeyTool;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;
import com.xiaomi.finddevice.v2.IDeviceCredential;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push or polled command of payload version 1, 2, 3 or 5: {version, msgId (the sequence),
 * timestamp, auto, commandContent (hex of the encrypted {command, userId}), sign}, as app.push's
 * PushCommand carries it. The content is decrypted with the secret key and an IV of msgId and
 * timestamp; the signature covers the other fields plus this device's fid, sorted by name as
 * "k=v" joined by "&".
 */
public class RemoteCommand extends VerifiedCommand {
    public static final Map<String, CommandOptions> COMMAND_TYPES = new HashMap<String, CommandOptions>();

    static {
        COMMAND_TYPES.put("location", CommandOptions.LOCATE);
        COMMAND_TYPES.put("get_near_info", CommandOptions.GET_NEAR_INFO);
        COMMAND_TYPES.put("get_basic_info", CommandOptions.GET_BASIC_INFO);
        COMMAND_TYPES.put("noise", CommandOptions.NOISE);
        COMMAND_TYPES.put("stop_noise", CommandOptions.STOP_NOISE);
        COMMAND_TYPES.put("lock", CommandOptions.LOCK);
        COMMAND_TYPES.put("lost", CommandOptions.LOST_MODE_ENABLE);
        COMMAND_TYPES.put("unlock", CommandOptions.UNLOCK);
        COMMAND_TYPES.put("wipe", CommandOptions.ERASE);
        COMMAND_TYPES.put("deactivate", CommandOptions.DEACTIVATE);
        COMMAND_TYPES.put("unbind", CommandOptions.UNBIND);
        COMMAND_TYPES.put("online_ping_fcm", CommandOptions.PING);
    }

    public RemoteCommand(Context context) {
        super(context);
    }

    @Override
    public CommandBase2 build(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey,
                              FindDevicePublicKey spub1, FindDevicePublicKey spub2,
                              GatewayConfig smsGateways) throws CommandFormatException, CommandDecryptException, CommandRejectedException, CommandVerifyException {
        String commandStr = content.getString("android.intent.extra.finddevice.command", null);
        if (commandStr == null) {
            throw new CommandFormatException("Null command content. ");
        }

        CommandRequest request;
        String commandName;
        try {
            JSONObject root = new JSONObject(commandStr);

            // Only checks that the field is present.
            root.getInt("version");
            long seq = Long.parseLong(root.getString("msgId"));
            long timeStamp = root.getLong("timestamp");
            boolean auto = root.optBoolean("auto", false);

            ByteArrayOutputStream aesIV = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(aesIV);
            try {
                dos.writeLong(seq);
                dos.writeLong(timeStamp);
            } catch (IOException e) {
                throw new RuntimeException("Never happen. ", e);
            } finally {
                StreamUtils.closeQuietly(dos);
            }

            byte[] cipherPart = KeyTool.hexToByteArray(root.getString("commandContent"));
            if (cipherPart == null) {
                throw new CommandFormatException(String.format("Bad cipher part hex: %s. ", commandStr));
            }

            JSONObject commandContent;
            DataInputStream plain = decryptPart(cipherPart, skey, aesIV.toByteArray());
            try {
                commandContent = new JSONObject(streamToString(plain));
            } catch (IOException e) {
                throw new RuntimeException("Never happen. ", e);
            } finally {
                StreamUtils.closeQuietly(plain);
            }

            commandName = commandContent.getString("command");
            long userId = commandContent.getLong("userId");

            CommandOptions options = lookupCommandType(commandName, COMMAND_TYPES);
            checkSeqOrder(seqs.get(options.seqName), seq);
            verifySignature(commandName, root, spub1, spub2);

            CommandRequest.CommandHeader header = new CommandRequest.CommandHeader(skey, CommandBase2.ProtocolVersion.V1,
                    options.seqName, seq, timeStamp, String.valueOf(userId), auto)
                    .setGateways(smsGateways);
            header.commandType = CommandTypes.PUSH;
            request = new CommandRequest(header, new CommandRequest.PushPayload(root, commandContent));
        } catch (JSONException | NumberFormatException e) {
            throw new CommandFormatException(String.format("Bad command content: %s. ", commandStr), e);
        }

        CommandBase2 command = createCommandFromType(getContext(), request, commandName, COMMAND_TYPES);
        Logger.info(String.format("server uid %s, local uid %s. ", command.commandInfo.uid, uid));
        if (command.commandInfo.seq < 0) {
            throw new CommandFormatException(String.format("Bad seq: %s. ", command.commandInfo.seq));
        }
        return command;
    }

    public final void verifySignature(String commandName, JSONObject commandBase,
                                      FindDevicePublicKey key1, FindDevicePublicKey key2) throws CommandFormatException, CommandVerifyException {
        byte[] signature;
        try {
            signature = KeyTool.hexToByteArray(commandBase.getString("sign"));
        } catch (JSONException e) {
            throw new CommandFormatException(String.format("No or bad signature supplied: %s. ", commandBase), e);
        }
        if (signature == null) {
            throw new CommandFormatException(String.format("Bad signature hex string: %s. ", commandBase));
        }

        TreeMap<String, String> plainPairs = new TreeMap<String, String>();
        IDeviceCredential credential;
        try {
            credential = DeviceTypeBasedFactory.getDeviceCredentialManager(getContext()).get(getContext());
        } catch (InterruptedException | FindService.RequestException | FindService.HttpException
                 | FindService.ResponseException | FindService.ApiException | IOException
                 | ServiceClient.ServiceException e) {
            throw new CommandVerifyException("Getting device credential failed. ", e);
        }
        if (credential == null) {
            throw new CommandVerifyException("Null device credential. ");
        }
        try {
            plainPairs.put("fid", credential.getFId());
        } catch (ServiceClient.ServiceException e) {
            throw new CommandVerifyException("MTService not available. ", e);
        }
        Iterator<String> keyIter = commandBase.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            if ("sign".equals(key)) {
                continue;
            }
            try {
                plainPairs.put(key, commandBase.getString(key));
            } catch (JSONException e) {
                Logger.info(String.format("Key %s owns a value that can not be convert to a string. Ignore. ", key));
            }
        }
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, String> e : plainPairs.entrySet()) {
            items.add(String.format("%s=%s", e.getKey(), e.getValue()));
        }
        byte[] targetBytes = TextUtils.join("&", items).getBytes();

        Signature verifier = createVerifier(selectVerificationKey(commandName, COMMAND_TYPES, key1, key2));
        try {
            verifier.update(targetBytes);
            if (!verifier.verify(signature)) {
                throw new CommandVerifyException("Signatures do not match. ");
            }
        } catch (SignatureException e) {
            throw new CommandVerifyException(e);
        }
        Logger.info("Signature verified. ");
    }

    private static String streamToString(DataInputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int len;
        while ((len = is.read(buffer)) >= 0) {
            baos.write(buffer, 0, len);
        }
        return new String(baos.toByteArray());
    }
}
