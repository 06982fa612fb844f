/*
 * Carries everything a command constructor needs: a required CommandInfo with the key, version,
 * sequence name and number, timestamp, uid and auto flag, plus optional SMS-origin details or push
 * payloads. Factories fill a CommandInfo, wrap it with at most one of the channel-specific parts
 * through the matching constructor, and hand the result to a command's (Context, CommandBuildInfo)
 * constructor.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.text.TextUtils;

import com.xiaomi.finddevice.common.SMSGateways;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;

import org.json.JSONObject;

public class CommandBuildInfo {
    public final CommandInfo commandInfo;
    /**
     * Null unless the SMS constructor was used or the field is assigned later, since it is public
     * and not final.
     */
    public CommandSMSInfo commandSMSInfo;
    /**
     * Null unless the push constructor was used or the field is assigned later.
     */
    public CommandPushInfo commandPushInfo;
    public static class CommandInfo {
        public final FindDeviceSecretKey skey;
        public final Command.VERSION version;
        public final String seqName;
        public final long seq;
        public final long timestamp;
        public final String uid;
        public final boolean auto;
        /**
         * Not final and not set by the constructor, so it stays null unless
         * setSMSGatewaysIfNotNull receives a non-null value.
         */
        public SMSGateways smsGateways;

        public CommandInfo(FindDeviceSecretKey skey, Command.VERSION version,
                           String seqName, long seq, long timestamp, String uid, boolean auto) {
            this.skey = skey;
            this.version = version;
            this.seqName = seqName;
            this.seq = seq;
            this.timestamp = timestamp;
            this.uid = uid;
            this.auto = auto;
        }

        /**
         * A null argument leaves any earlier gateways in place; returning this lets the call be
         * chained onto the constructor, as the V0 push factory does.
         */
        public CommandInfo setSMSGatewaysIfNotNull(SMSGateways smsGateways) {
            if (smsGateways != null) {
                this.smsGateways = smsGateways;
            }
            return this;
        }

        @Override
        public String toString() {
            // Leaves out skey and smsGateways, so the key is not part of the logged text.
            return "CommandInfo{" +
                    "version=" + version +
                    ", seqName='" + seqName + '\'' +
                    ", seq=" + seq +
                    ", timestamp=" + timestamp +
                    ", uid='" + uid + '\'' +
                    ", auto=" + auto +
                    '}';
        }
    }

    public static class CommandSMSInfo {
        /**
         * An empty string and -1 mean a value is unset, and the conditional setters below never
         * write such a value, so a field set once can only be replaced by another usable value;
         * for example setSMSfromSlotIdIfNotNegative(-1) keeps the current slot, while 0 is
         * accepted as a real slot.
         */
        public String SMSfrom = "";
        public int SMSfromSlotId = -1;
        public int SMSfromSubId = -1;
        public String SMSEncode = "";

        public CommandSMSInfo setSMSfromIfNotEmpty(String SMSfrom) {
            if (!TextUtils.isEmpty(SMSfrom)) {
                this.SMSfrom = SMSfrom;
            }
            return this;
        }

        public CommandSMSInfo setSMSfromSlotIdIfNotNegative(int SMSfromSlotId) {
            if (SMSfromSlotId >= 0) {
                this.SMSfromSlotId = SMSfromSlotId;
            }
            return this;
        }

        public CommandSMSInfo setSMSfromSubIdIfNotNegative(int SMSfromSubId) {
            if (SMSfromSubId >= 0) {
                this.SMSfromSubId = SMSfromSubId;
            }
            return this;
        }

        public CommandSMSInfo setSMSEncodeIfNotEmpty(String SMSEncode) {
            if (!TextUtils.isEmpty(SMSEncode)) {
                this.SMSEncode = SMSEncode;
            }
            return this;
        }

        @Override
        public String toString() {
            return "CommandSMSInfo{" +
                    "SMSfrom='" + SMSfrom + '\'' +
                    ", SMSfromSlotId=" + SMSfromSlotId +
                    ", SMSfromSubId=" + SMSfromSubId +
                    ", SMSEncode='" + SMSEncode + '\'' +
                    '}';
        }
    }

    public static class CommandPushInfo {
        public final JSONObject pushData;
        public final JSONObject commandContent;

        public CommandPushInfo(JSONObject pushData, JSONObject commandContent) {
            this.pushData = pushData;
            this.commandContent = commandContent;
        }
    }

    /**
     * Info with neither SMS nor push details, which is what the local factory builds.
     */
    public CommandBuildInfo(CommandInfo commandInfo) {
        this.commandInfo = commandInfo;
    }

    public CommandBuildInfo(CommandInfo commandInfo, CommandSMSInfo commandSMSInfo) {
        this.commandInfo = commandInfo;
        this.commandSMSInfo = commandSMSInfo;
    }

    public CommandBuildInfo(CommandInfo commandInfo, CommandPushInfo commandPushInfo) {
        this.commandInfo = commandInfo;
        this.commandPushInfo = commandPushInfo;
    }
}
