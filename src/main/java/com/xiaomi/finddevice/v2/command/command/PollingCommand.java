/*
 * Handles polled commands through the same path as RemoteCommand push handling. It then overwrites
 * the returned command's commandInfo.commandType with "polling", replacing whatever the inherited
 * handling set. Any exception from the inherited handling propagates unchanged, and nothing is
 * tagged in that case.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import finddevice.GatewayConfig;

public class PollingCommand extends RemoteCommand {
    public PollingCommand(Context context) {
        super(context);
    }

    @Override
    public CommandBase2 handleCommand(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey, FindDevicePublicKey spub1,
                                      FindDevicePublicKey spub2,
                                      GatewayConfig smsGateways) throws CommandFormatException, CommandDecryptException, CommandRejectedException, CommandVerifyException {
        CommandBase2 command = super.handleCommand(content, uid, seqs, skey, spub1, spub2, smsGateways);
        // Runs after the command is fully built, so the inherited handling never sees the
        // "polling" value.
        command.commandInfo.commandType = CommandTypes.POLLING;

        return command;
    }
}
