/*
 * Extends the lock command into lost mode. The constructor also requires an smsGateway JSON string
 * in the push data. onChangeFindDeviceStatus replaces the plain lock with lostLocal, passing seq,
 * timestamp and an updater that chooses which SMS gateways to store. The updater prefers the
 * pushed gateways, then the ones already stored, then a gateway inferred from the SMS the command
 * arrived in.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.text.TextUtils;

import app.proxy.Logger;
import finddevice.GatewayConfig;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;

import com.xiaomi.finddevice.v2.FindDeviceStatus;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import java.util.regex.Pattern;

import miui.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LostCommand extends LockCommand {

    private GatewayConfig mNewSMSGateways;

    public LostCommand(Context context, CommandRequest info) throws BaseCommand.CommandFormatException {
        super(context, info);
        if (info.pushPayload != null) {
            // LockCommand's private initWithPushData has already read commandContent; this is a
            // separate private method that reads pushData.
            initWithPushData(info.pushPayload.pushData);
        }
    }

    private GatewayConfig inferFineSmsGateway() {
        // A negative subscription id leaves no SIM to look up an operator for.
        if (commandSMSInfo.smsSubId < 0) {
            Logger.warn("Failed to infer a fine gateway. ", "SMSfromSubId < 0. ");
            return null;
        }
        String operator = TelephonyManager.getDefault().getSimOperatorForSubscription(commandSMSInfo.smsSubId);
        if (TextUtils.isEmpty(operator)) {
            Logger.warn("Failed to infer a fine gateway. ", "Empty operator. ");
            return null;
        }
        // Pattern.quote makes any regex metacharacters in the operator match literally.
        operator = Pattern.quote(operator);
        return new GatewayConfig(operator, commandSMSInfo.smsFrom);
    }

    private GatewayConfig inferSmsGateway() {
        if (TextUtils.isEmpty(commandSMSInfo.smsFrom)) {
            Logger.warn("Failed to infer a gateway. ", "Empty SMSfrom. ");
            return null;
        }

        GatewayConfig gateway = inferFineSmsGateway();
        if (gateway == null) {
            Logger.warn("Failed to infer a fine gateway, build a worse one. ");
            // Falls back to a gateway built from the sender alone.
            gateway = new GatewayConfig(commandSMSInfo.smsFrom);
        }
        return gateway;
    }

    private void initWithPushData(JSONObject pushData) throws BaseCommand.CommandFormatException {
        try {
            // A missing key and malformed JSON both throw JSONException, so construction fails
            // with CommandFormatException.
            mNewSMSGateways = new GatewayConfig(new JSONObject(pushData.getString("smsGateway")));
        } catch (JSONException e) {
            throw new BaseCommand.CommandFormatException("Bad smsGateway. ", e);
        }
    }

    @Override
    public void onChangeFindDeviceStatus(final FindDeviceKeyguardMsg lockMessage) {
        final GatewayConfig fixedGateways = mNewSMSGateways;
        // Inferred up front, even when pushed gateways will be chosen instead.
        final GatewayConfig fallbackGateways = inferSmsGateway();
        FindDeviceStatusManagerInternal.get(getContext()).lostLocal(getContext(), commandInfo.seq, commandInfo.timestamp, true,
                new FindDeviceStatus.SMSGatewaysUpdator() {
                    @Override
                    public GatewayConfig getSMSGatewaysToUpdate(GatewayConfig curGPs) {
                        // Result is null only when the pushed, current and inferred gateways are
                        // all null.
                        if (fixedGateways != null) return fixedGateways;
                        if (curGPs != null) return curGPs;
                        return fallbackGateways;
                    }
        });
    }

    @Override
    public short onGetBinaryName() { return 6; } // 获取到标识

    @Override
    public String onGetStringName() { return "lost"; } // 获取到指令
}
