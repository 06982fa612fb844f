/*
 * Turns a version-0 push into a command: handleCommand parses the JSON text from the bundle and
 * builds a push-type request header from the session key, msgId and time. The shared BaseCommand
 * helpers then create the command and check its sequence against the stored one for its sequence
 * name, and the digest is checked last. COMMAND_TYPES is the single table that both lookups use.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.device.common.DigestUtil;
import finddevice.GatewayConfig;

import com.xiaomi.finddevice.common.util.KeyTool;
import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push command of payload version 0: {command, msgId, time, digest, pwd (lock only), auto}. The
 * digest is the last 6 characters of the MD5 of "command,msgId,time,[pwd,]hex(secret key)".
 */
public class RemoteCommandV0 extends BaseCommand {
    /**
     * Maps each payload command name to its options; "wipe" maps to ERASE and "location" to
     * LOCATE, so the names sent in the payload differ from the option names.
     */
    public static final Map<String, CommandOptions> COMMAND_TYPES = new HashMap<String, CommandOptions>();

    static {
        COMMAND_TYPES.put("location", CommandOptions.LOCATE);
        COMMAND_TYPES.put("noise", CommandOptions.NOISE);
        COMMAND_TYPES.put("lock", CommandOptions.LOCK);
        COMMAND_TYPES.put("wipe", CommandOptions.ERASE);
        COMMAND_TYPES.put("deactivate", CommandOptions.DEACTIVATE);
    }

    public RemoteCommandV0(Context context) {
        super(context);
    }

    @Override
    public CommandBase2 handleCommand(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey,
                                      FindDevicePublicKey spub1, FindDevicePublicKey spub2,
                                      GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        String cmdStr = content.getString("android.intent.extra.finddevice.command", null);
        if (cmdStr == null) {
            throw new CommandFormatException("Null command content. ");
        }

        String cmd;
        String msgId;
        String timeStr;
        String digest;
        String pwd = null;
        try {
            JSONObject cmdJson = new JSONObject(cmdStr);
            cmd = cmdJson.getString("command");
            // pwd is read only for lock, and a lock payload without it fails here as a format
            // error; other commands ignore any pwd field.
            if (cmd.equals("lock")) {
                pwd = cmdJson.getString("pwd");
            }
            msgId = cmdJson.getString("msgId");
            timeStr = cmdJson.getString("time");
            digest = cmdJson.getString("digest");
        } catch (JSONException e) {
            throw new CommandFormatException("Bad command content. ", e);
        }

        CommandOptions options = lookupCommandType(cmd, COMMAND_TYPES);
        CommandRequest request;
        try {
            // Both numbers must be decimal longs: a msgId of "12a" or a time of "1.5e3" throws
            // NumberFormatException, which becomes a format error below.
            CommandRequest.CommandHeader header = new CommandRequest.CommandHeader(skey, CommandBase2.ProtocolVersion.V0,
                    options.seqName, Long.parseLong(msgId), Long.parseLong(timeStr), uid, false)
                    .setGateways(smsGateways);
            header.commandType = CommandTypes.PUSH;
            request = new CommandRequest(header);
        } catch (NumberFormatException e) {
            throw new CommandFormatException("Bad command content: " + cmdStr + ".");
        }

        CommandBase2 result = createCommandFromType(getContext(), request, cmd, COMMAND_TYPES);
        // A negative seq is refused before the order check, so checkSeqOrder is only reached with
        // values of zero or more.
        if (result.commandInfo.seq < 0) {
            throw new CommandFormatException("Bad seq: " + result.commandInfo.seq + ". ");
        }
        checkSeqOrder(seqs.get(options.seqName), result.commandInfo.seq);
        // The digest is built from the raw msgId and time strings, not the parsed numbers, so a
        // msgId of "012" and one of "12" give different digests.
        verifyDigest(cmd, msgId, timeStr, pwd, skey, digest);
        return result;
    }

    public static void verifyDigest(String command, String msgId, String timeStr, String pwd,
                                    FindDeviceSecretKey skey, String digest) throws CommandVerifyException {
        StringBuilder sb = new StringBuilder();
        sb.append(command).append(",");
        sb.append(msgId).append(",");
        sb.append(timeStr).append(",");
        // An empty pwd is left out just like a missing one, so command "noise", msgId "12", time
        // "1000" hashes "noise,12,1000,<hex key>", while a lock with pwd "abc" hashes
        // "lock,12,1000,abc,<hex key>".
        if (!TextUtils.isEmpty(pwd)) {
            sb.append(pwd).append(",");
        }
        sb.append(KeyTool.byteArrayToHex(skey.getEncoded()));
        if (!DigestUtil.lastChars(sb.toString(), 6).equals(digest)) {
            throw new CommandVerifyException("Digest not match. ");
        }
    }
}
