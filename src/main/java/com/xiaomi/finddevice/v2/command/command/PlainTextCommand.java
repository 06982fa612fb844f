package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import app.device.common.ErrorHelper;
import finddevice.GatewayConfig;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * A V0 SMS command in plain text: "...mfc,&lt;type&gt;,&lt;seq&gt;,&lt;time&gt;,[&lt;pwd&gt;,]&lt;digest&gt;##". The type is
 * one letter (l locate, n noise, k lock with a password, w wipe, d deactivate); the digest is checked
 * as for a V0 push command.
 */
public class PlainTextCommand extends BaseCommand {
    public static final Map<String, CommandOptions> COMMAND_TYPES = new HashMap<String, CommandOptions>();

    static {
        COMMAND_TYPES.put("l", CommandOptions.LOCATE);
        COMMAND_TYPES.put("n", CommandOptions.NOISE);
        COMMAND_TYPES.put("k", CommandOptions.LOCK);
        COMMAND_TYPES.put("w", CommandOptions.ERASE);
        COMMAND_TYPES.put("d", CommandOptions.DEACTIVATE);
    }

    public PlainTextCommand(Context context) {
        super(context);
    }

    @Override
    public CommandBase2 handleCommand(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey,
                                      FindDevicePublicKey spub1, FindDevicePublicKey spub2,
                                      GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        String commandStr = content.getString("android.intent.extra.finddevice.command", null);
        if (commandStr == null) {
            throw new CommandFormatException("Null command content. ");
        }
        String[] splits = commandStr.split(",");
        if (splits.length < 5 || splits[0].indexOf(SMS_V0_TAG) < 0) {
            throw new CommandFormatException(String.format("Bad command content: %s. ", commandStr));
        }

        String commandName = splits[1];
        String seqStr = splits[2];
        String timeStampStr = splits[3];
        String passwordStr = null;
        String digestStr;
        if ("k".equals(commandName)) {
            if (splits.length < 6) {
                throw new CommandFormatException(String.format("Bad command content: %s. ", commandStr));
            }
            passwordStr = splits[4];
            digestStr = splits[5];
        } else {
            digestStr = splits[4];
        }
        int endIndex = digestStr.lastIndexOf("##");
        if (endIndex < 0) {
            throw new CommandFormatException(String.format("Bad command content: %s. ", commandStr));
        }
        digestStr = digestStr.substring(0, endIndex);

        CommandOptions options = lookupCommandType(commandName, COMMAND_TYPES);
        CommandRequest request;
        try {
            CommandRequest.CommandHeader header = new CommandRequest.CommandHeader(skey, CommandBase2.ProtocolVersion.V0,
                    options.seqName, Long.parseLong(seqStr), Long.parseLong(timeStampStr), uid, false)
                    .setGateways(smsGateways);
            header.commandType = CommandTypes.SMS;
            request = new CommandRequest(header, new CommandRequest.CommandRequestBuilder()
                    .setSmsFrom(content.getString("android.intent.extra.from_address", ""))
                    .setSmsSlotId(content.getInt("android.intent.extra.from_slotId", -1))
                    .setSmsSubId(content.getInt("android.intent.extra.from_subId", -1)));
        } catch (NumberFormatException e) {
            throw new CommandFormatException(String.format("Bad command content: %s. ", commandStr));
        }

        CommandBase2 command = createCommandFromType(getContext(), request, commandName, COMMAND_TYPES);
        if (command.commandInfo.seq < 0) {
            throw new CommandFormatException(String.format("Bad seq: %s. ", command.commandInfo.seq));
        }
        checkSeqOrder(seqs.get(options.seqName), command.commandInfo.seq);
        RemoteCommandV0.verifyDigest(commandName, seqStr, timeStampStr, passwordStr, skey, digestStr);

        ErrorHelper.validateSmsInfo(getContext(), command);
        return command;
    }
}
