/*
 * Builds locate commands that the device raises itself, for a power-button press or low battery.
 * Each trigger gets a fixed sequence number and the current time, is marked auto and version V1,
 * and goes through the shared reflective path with no sequence or signature check.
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

public class LocalCommandFactory extends CommandFactory {
    private static final Map<String, CommandType> CMD_TYPE_MAP = new HashMap<>();

    static {
        CMD_TYPE_MAP.put("power_press_locate", CommandType.LOCATE);
        CMD_TYPE_MAP.put("low_battery_locate", CommandType.LOCATE);
    }

    protected LocalCommandFactory(Context ctx) {
        super(ctx);
    }

    public Command build(Bundle extras, String uid, FindDeviceStatus.CommandSeqs commandSeqs, FindDeviceSecretKey skey, FindDevicePublicKey ver, FindDevicePublicKey verInt, SMSGateways smsGateways) throws BadCommandInfoException, SeqIsOldException, DecryptionException, VerifySignatureException {
        Command result;

        String type = extras.getString("android.intent.extra.finddevice.command", null);
        // power_press_locate uses seq 1 and low_battery_locate uses seq 2; any other value,
        // including a missing extra, is rejected.
        if ("power_press_locate".equals(type)) {
            result = buildLocalCommand(type, uid, 1, skey);
        } else if ("low_battery_locate".equals(type)) {
            result = buildLocalCommand(type, uid, 2, skey);
        } else {
            throw new BadCommandInfoException("Bad local cmd content. ");
        }

        return result;
    }

    private Command buildLocalCommand(String msgId, String uid, long seq, FindDeviceSecretKey skey) throws BadCommandInfoException {
        // Both keys map to LOCATE, so the sequence name is always "location"; buildCommandByType
        // looks the same key up in the map a second time.
        CommandType cmdType = getCommandTypeOrThrow(msgId, CMD_TYPE_MAP);
        CommandBuildInfo cmdInfo = new CommandBuildInfo(new CommandBuildInfo.CommandInfo(
                skey, Command.VERSION.V1, cmdType.seqName, seq, System.currentTimeMillis(), uid, true));

        return buildCommandByType(getContext(), cmdInfo, msgId, CMD_TYPE_MAP);
    }
}
