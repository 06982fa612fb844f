/*
 * Turns a locally triggered locate request into a command, with no decryption, signature or
 * sequence-order step. handleCommand reads the command extra, accepts only the two LocateTriggers
 * strings, and passes each one with its fixed sequence number to createLocateCommand. That method
 * builds a V1 header marked auto and stamped with the current wall-clock time, then constructs the
 * command through createCommandFromType.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import finddevice.GatewayConfig;

import java.util.HashMap;
import java.util.Map;

public class LocalCommandHandler extends BaseCommand {
    /**
     * Both triggers map to LOCATE, so they yield the same command class and the same "location"
     * sequence name and differ only in their sequence number.
     */
    public static final Map<String, CommandOptions> LOCATE_OPTIONS;

    static {
        LOCATE_OPTIONS = new HashMap<String, CommandOptions>();
        LOCATE_OPTIONS.put(LocateTriggers.POWER_PRESS_LOCATE, CommandOptions.LOCATE);
        LOCATE_OPTIONS.put(LocateTriggers.LOW_BATTERY_LOCATE, CommandOptions.LOCATE);
    }

    public LocalCommandHandler(Context context) {
        super(context);
    }

    /**
     * The options are looked up first so their seqName can go into the header;
     * createCommandFromType then repeats the lookup with the same map and instantiates
     * LocateCommand with the request.
     */
    public final CommandBase2 createLocateCommand(String commandType, String uid, long seqNo, FindDeviceSecretKey skey) throws CommandFormatException {
        Map<String, CommandOptions> commandOptions = LOCATE_OPTIONS;
        CommandOptions seqs = lookupCommandType(commandType, commandOptions);
        CommandRequest.CommandHeader info = new CommandRequest.CommandHeader(skey, CommandBase2.ProtocolVersion.V1,
                seqs.seqName, seqNo,
                System.currentTimeMillis(),
                uid, true);
        CommandRequest request = new CommandRequest(info);
        return createCommandFromType(getContext(), request, commandType, commandOptions);

    }

    @Override
    public CommandBase2 handleCommand(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey, FindDevicePublicKey spub1,
                                      FindDevicePublicKey spub2,
                                      GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        // A missing extra gives null here, which matches neither constant because equals is called
        // on the constant, so it ends in the format exception.
        String localContent = content.getString("android.intent.extra.finddevice.command", null);

        if (LocateTriggers.POWER_PRESS_LOCATE.equals(localContent)) {
            return createLocateCommand(localContent, uid, LocateTriggers.POWER_PRESS_SEQ_NO, skey);
        } else if (LocateTriggers.LOW_BATTERY_LOCATE.equals(localContent)) {
            return createLocateCommand(localContent, uid, LocateTriggers.LOW_BATTERY_SEQ_NO, skey);
        } else {
            throw new CommandFormatException("Bad local cmd content. ");
        }
    }
}
