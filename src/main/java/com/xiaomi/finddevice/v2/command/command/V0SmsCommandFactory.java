/*
 * Turns an SMS command carried in the Bundle into a Command, using the comma-separated text
 * format. build splits the text and maps the one-letter name through CMD_TYPE_MAP. It packs the
 * sequence, timestamp, UID, gateways and sender data into a CommandBuildInfo and lets the
 * inherited buildCommandByType create the command. Only after the command is built does it reject
 * negative or stale sequence numbers and then check the signature, in that order. A failure at any
 * step throws instead of returning.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.common.SMSGateways;
import com.xiaomi.finddevice.common.util.ErrorUtil;
import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import java.util.HashMap;
import java.util.Map;

public class V0SmsCommandFactory extends V0CommandFactory {

    public V0SmsCommandFactory(Context context) {
        super(context);
    }

    /**
     * One-letter names as they appear in the second field; getCommandTypeOrThrow and
     * buildCommandByType both look names up here, so a name missing from the map is rejected.
     */
    private static final Map<String, CommandType> CMD_TYPE_MAP =
            new HashMap<String, CommandType>();
    static {
        CMD_TYPE_MAP.put("l", CommandType.LOCATE);
        CMD_TYPE_MAP.put("n", CommandType.NOISE);
        CMD_TYPE_MAP.put("k", CommandType.LOCK);
        CMD_TYPE_MAP.put("w", CommandType.WIPE);
        CMD_TYPE_MAP.put("d", CommandType.DEACTIVE);
    }

    @Override
    public Command build(Bundle rawMsg, String localUid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey key, FindDevicePublicKey key1, FindDevicePublicKey key2, SMSGateways smsGateways) throws BadCommandInfoException, SeqIsOldException, VerifySignatureException {
        CommandBuildInfo commandBuildInfo;
        String commandStr = rawMsg.getString(
                "android.intent.extra.finddevice.command", null);
        if (commandStr == null) {
            throw new BadCommandInfoException("Null command content. ");
        }
        final String[] splits = commandStr.split(",");
        // The first field must contain "mfc" anywhere, followed by name, seq, timestamp and cipher
        // part; extra fields are ignored, so "mfc,l,7,100,ab,zz" keeps only "ab" as the cipher
        // part.
        if (splits == null || splits.length < 5 || splits[0].indexOf("mfc") < 0) {
            throw new BadCommandInfoException(String.format(
                    "Bad command content: %s. ", commandStr));
        }

        String commandName = splits[1];
        String seqStr = splits[2];
        String timeStampStr = splits[3];
        String signatureStr = null;
        String cipherPartStr;
        // Only lock ("k") carries a signature field, which shifts the cipher part one position
        // right, so it needs six fields; other commands leave signatureStr null.
        if ("k".equals(commandName)) {
            if (splits.length < 6) {
                throw new BadCommandInfoException(String.format(
                        "Bad command content: %s. ", commandStr));
            }
            signatureStr = splits[4];
            cipherPartStr = splits[5];
        } else {
            cipherPartStr = splits[4];
        }
        // The cipher part must contain a "##" marker; everything from the last "##" on is dropped,
        // so "ab##cd##" becomes "ab##cd", while "abcd" with no marker is rejected.
        int endIndex = cipherPartStr.lastIndexOf("##");
        if (endIndex < 0) {
            throw new BadCommandInfoException(String.format(
                    "Bad command content: %s. ", commandStr));
        }
        cipherPartStr = cipherPartStr.substring(0, endIndex);

        // Unknown names throw here, before any number is parsed.
        final CommandType commandType = getCommandTypeOrThrow(commandName, CMD_TYPE_MAP);
        // Long.valueOf on a seq or timestamp such as "7x" throws NumberFormatException, which the
        // catch below re-throws as BadCommandInfoException; sender address, slot and sub id
        // default to "" and -1 so the setters skip them when absent.
        try {
            commandBuildInfo =
                    new CommandBuildInfo(
                            new CommandBuildInfo.CommandInfo(
                                    key,
                                    Command.VERSION.V0,
                                    commandType.seqName,
                                    Long.valueOf(seqStr),
                                    Long.valueOf(timeStampStr),
                                    localUid,
                                    false)
                                    .setSMSGatewaysIfNotNull(smsGateways),
                            new CommandBuildInfo.CommandSMSInfo()
                                    .setSMSfromIfNotEmpty(
                                            rawMsg.getString(
                                                    "android.intent.extra.from_address",
                                                    ""))
                                    .setSMSfromSlotIdIfNotNegative(
                                            rawMsg.getInt("android.intent.extra.from_slotId",
                                                    -1))
                                    .setSMSfromSubIdIfNotNegative(
                                            rawMsg.getInt("android.intent.extra.from_subId",
                                                    -1)));
        } catch (NumberFormatException e) {
            throw new BadCommandInfoException(String.format(
                    "Bad command content: %s. ", commandStr));
        }

        Command command = buildCommandByType(getContext(), commandBuildInfo, commandName, CMD_TYPE_MAP);
        // "-3" parses fine as a Long, so negative seqs are caught here rather than by the parse.
        if (command.commandInfo.seq < 0) {
            throw new BadCommandInfoException(String.format(
                    "Bad seq: %s. ", command.commandInfo.seq));
        }
        // Compares against the last seq stored under this command type's seqName, so each type
        // keeps its own replay counter.
        verifySeq(seqs.get(commandType.seqName), command.commandInfo.seq);

        // The signature input is the raw string fields and the trimmed cipher part, not the parsed
        // numbers.
        verifySignature(commandName, seqStr, timeStampStr, signatureStr, key, cipherPartStr);

        // Reached only when every check above has passed without throwing.
        ErrorUtil.handleBuildSMSCommandTelephonyError(getContext(), command);
        return command;
    }
}
