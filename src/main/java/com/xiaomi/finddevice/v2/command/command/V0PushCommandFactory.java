/*
 * Parses V0 push JSON into a command, then checks its sequence number and digest before returning
 * it. The command name picks the CommandType, msgId becomes the sequence number and time becomes
 * the timestamp.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.common.SMSGateways;
import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class V0PushCommandFactory extends V0CommandFactory {
    /**
     * Keys are the raw command names from the JSON; a name outside these five, such as close, is
     * rejected by getCommandTypeOrThrow.
     */
    private static final Map<String, CommandType> CMD_TYPE_MAP = new HashMap<>();

    static {
        CMD_TYPE_MAP.put("location", CommandType.LOCATE);
        CMD_TYPE_MAP.put("noise", CommandType.NOISE);
        CMD_TYPE_MAP.put("lock", CommandType.LOCK);
        CMD_TYPE_MAP.put("wipe", CommandType.WIPE);
        CMD_TYPE_MAP.put("deactivate", CommandType.DEACTIVE);
    }

    public V0PushCommandFactory(Context ctx) {
        super(ctx);
    }

    public Command build(Bundle extras, String uid, FindDeviceStatus.CommandSeqs commandSeqs, FindDeviceSecretKey skey, FindDevicePublicKey ver, FindDevicePublicKey verInt, SMSGateways smsGateways) throws BadCommandInfoException, SeqIsOldException, VerifySignatureException {
        Command result;

        String cmd = null, msgId = null, timeStr = null, digest = null, pwd = null;

        String cmdStr = extras.getString("android.intent.extra.finddevice.command", null);
        if (cmdStr == null) {
            throw new BadCommandInfoException("Null command content. ");
        }

        try {
            JSONObject cmdJson = new JSONObject(cmdStr);
            cmd = cmdJson.getString("command");
            // Only lock carries a password. A lock without pwd throws JSONException and is
            // reported as bad content, while other commands leave pwd null so that the digest
            // string omits it.
            if (cmd.equals("lock")) {
                pwd = cmdJson.getString("pwd");
            }
            msgId = cmdJson.getString("msgId");
            timeStr = cmdJson.getString("time");
            digest = cmdJson.getString("digest");
            cmdJson.optBoolean("auto");
        } catch (JSONException e) {
            throw new BadCommandInfoException("Bad command content. ", e);
        }

        CommandType cmdType = getCommandTypeOrThrow(cmd, CMD_TYPE_MAP);
        CommandBuildInfo cmdInfo;
        try {
            // msgId and time must parse as longs, for example "12" and "1000"; otherwise the
            // NumberFormatException is turned into a BadCommandInfoException.
            cmdInfo = new CommandBuildInfo(new CommandBuildInfo.CommandInfo(skey, Command.VERSION.V0, cmdType.seqName,
                    Long.valueOf(msgId), Long.valueOf(timeStr), uid, false)
                    .setSMSGatewaysIfNotNull(smsGateways)
            );
        } catch (NumberFormatException e) {
            throw new BadCommandInfoException("Bad command content: " + cmdStr + ".");
        }

        result = buildCommandByType(getContext(), cmdInfo, cmd, CMD_TYPE_MAP);

        // The checks run after the command object is built: a negative seq is refused first, then
        // verifySeq compares it with the stored sequence for this seqName, and the digest is
        // checked last.
        if (result.commandInfo.seq < 0) {
            throw new BadCommandInfoException("Bad seq: " + result.commandInfo.seq + ". ");
        }

        verifySeq(commandSeqs.get(cmdType.seqName), result.commandInfo.seq);

        verifySignature(cmd, msgId, timeStr, pwd, skey, digest);

        return result;
    }
}
