/*
 * Carries a parsed command into a CommandBase2 constructor. The three constructors set the header
 * alone, the header with SMS sender details, or the header with a push payload. CommandHeader
 * fixes the command's identity at construction: protocol version, sequence name and number,
 * timestamp, uid, auto flag and secret key. Its commandType and smsGateways fields stay assignable
 * afterwards. CommandRequestBuilder fills SMS metadata fluently and ignores empty strings and
 * negative ids, so the defaults survive bad input.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.text.TextUtils;

import com.xiaomi.finddevice.v2.FindDeviceSecretKey;

import finddevice.GatewayConfig;

import org.json.JSONObject;

public class CommandRequest {
    public final CommandHeader header;
    /**
     * Each of these fields stays null unless the matching constructor set it or a caller assigned
     * it later.
     */
    public CommandRequestBuilder smsInfo;
    public PushPayload pushPayload;

    public CommandRequest(CommandHeader commandInfo) {
        this.header = commandInfo;
    }

    public CommandRequest(CommandHeader commandInfo, CommandRequestBuilder commandSMSInfo) {
        this.header = commandInfo;
        this.smsInfo = commandSMSInfo;
    }

    public CommandRequest(CommandHeader commandInfo, PushPayload commandPushInfo) {
        this.header = commandInfo;
        this.pushPayload = commandPushInfo;
    }

    public static class PushPayload {
        public final JSONObject pushData;
        public final JSONObject commandContent;

        public PushPayload(JSONObject commandData, JSONObject commandContent) {
            this.pushData = commandData;
            this.commandContent = commandContent;
        }
    }

    public static class CommandHeader {
        public final CommandBase2.ProtocolVersion version;
        public final String seqName;
        public final long seq;
        public final long timestamp;
        public final String uid;
        /**
         * LocalCommandHandler sets this to true for locally triggered locate commands.
         */
        public final boolean auto;
        public final FindDeviceSecretKey secretKey;
        /**
         * Left non-final, unlike the other identity fields, so it can be assigned after the header
         * is built; PollingCommand overwrites it on the command it returns.
         */
        public String commandType;
        public GatewayConfig smsGateways;

        public CommandHeader(FindDeviceSecretKey skey, CommandBase2.ProtocolVersion version, String seqName, long seq,
                long timestamp, String uid, boolean auto) {
            this.secretKey = skey;
            this.version = version;
            this.seqName = seqName;
            this.seq = seq;
            this.timestamp = timestamp;
            this.uid = uid;
            this.auto = auto;
        }

        /**
         * A null argument is ignored and any earlier value is kept; the method returns this so it
         * can be chained after the constructor.
         */
        public CommandHeader setGateways(GatewayConfig smsGateways) {
            if (smsGateways != null) {
                this.smsGateways = smsGateways;
            }
            return this;
        }

        /**
         * Omits secretKey, commandType and smsGateways from the output.
         */
        @Override
        public String toString() {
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

    /**
     * The defaults "" and -1 mean "not provided"; the setters below never overwrite a field with
     * such a value.
     */
    public static class CommandRequestBuilder {
        public String smsFrom = "";
        public int smsSlotId = -1;
        public int smsSubId = -1;
        public String smsEncode = "";

        /**
         * TextUtils.isEmpty is true for both null and "", so either one keeps the current
         * encoding.
         */
        public CommandRequestBuilder setSmsEncode(String SMSEncode) {
            if (!TextUtils.isEmpty(SMSEncode)) {
                this.smsEncode = SMSEncode;
            }
            return this;
        }

        public CommandRequestBuilder setSmsFrom(String SMSfrom) {
            if (!TextUtils.isEmpty(SMSfrom)) {
                this.smsFrom = SMSfrom;
            }
            return this;
        }

        /**
         * Zero is accepted and negatives are ignored; for example, setSmsSlotId(-1) after
         * setSmsSlotId(1) leaves 1.
         */
        public CommandRequestBuilder setSmsSlotId(int SMSfromSlotId) {
            if (SMSfromSlotId >= 0) {
                this.smsSlotId = SMSfromSlotId;
            }
            return this;
        }

        public CommandRequestBuilder setSmsSubId(int SMSfromSubId) {
            if (SMSfromSubId >= 0) {
                this.smsSubId = SMSfromSubId;
            }
            return this;
        }

        @Override
        public String toString() {
            return "CommandSMSInfo{" +
                    "SMSfrom='" + smsFrom + '\'' +
                    ", SMSfromSlotId=" + smsSlotId +
                    ", SMSfromSubId=" + smsSubId +
                    ", SMSEncode='" + smsEncode + '\'' +
                    '}';
        }
    }
}
