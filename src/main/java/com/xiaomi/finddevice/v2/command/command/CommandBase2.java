/*
 * Base class for remote commands. execute runs a subclass's onExecute once. When that returns
 * FINISHED, or when the subclass later calls finishExecution itself, the stored result code and
 * extra are posted to the listener on the main thread. Subclasses report back through reply: it
 * uploads an encrypted JSON receipt when the network is up, and otherwise falls back to an
 * encrypted binary SMS. Both formats take their body from the onGet... hooks, add a timestamp and
 * battery level, and go through encryptContent. Two atomic flags allow exactly one execute and one
 * finish per instance.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.FindService;
import app.device.common.AccountHelper;
import app.device.common.PermissionUtil;
import app.device.common.SignatureVerifier;
import app.bluetooth.BatteryReader;
import app.bluetooth.DeviceFidManager;
import app.proxy.Logger;
import app.proxy.StreamUtils;
import app.stat.StatTracker;
import app.telephony.SmsSender;
import network.NetworkUtils;
import finddevice.ServiceClient;
import miui.telephony.CloudTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import miui.telephony.SubscriptionManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandBase2 {
    /**
     * Matches the two bytes that writeShort emits for the binary command name in the default
     * binary body.
     */
    protected static final int COMMAND_BINARY_LEN = 2;
    protected static final String COMMAND_JSON_KEY = "command";
    protected static final String POWER_IS_CHARGING_JSON_KEY = "charging";
    /**
     * Key under which buildJsonReply stores the battery capacity reported by getBatteryLevel.
     */
    protected static final String POWER_LEVEL_JSON_KEY = "powerLevel";

    public static final int EXECUTION_RESULT_OK = 0;
    public static final int EXECUTION_RESULT_FAILED = -1;

    private static final short REPLY_VERSION = 1;
    /**
     * Written as the leading version field of both the binary SMS message and the JSON network
     * envelope.
     */
    private static final short REPLY_VERSION_NATIVE = 5;

    /**
     * Prepended to every encoded binary SMS reply, ahead of the ContentCodec output.
     */
    private static final String SMS_PREFIX = "mf";

    public enum ProtocolVersion {
        V0, V1;

        public static ProtocolVersion[] listAll() {
            return new ProtocolVersion[]{V0, V1};
        }
    }

    /**
     * reply only ever returns NETWORK or SMS. MEMORY is not produced by any code here.
     */
    public enum ReplyRoute {
        NETWORK, SMS, MEMORY;

        public static ReplyRoute[] listAll() {
            return new ReplyRoute[]{NETWORK, SMS, MEMORY};
        }
    }

    public enum StepResult {
        FINISHED, CONTINUE;

        public static StepResult[] listAll() {
            return new StepResult[]{FINISHED, CONTINUE};
        }
    }

    public static class CommandException extends Exception {
        public CommandException() {
            super();
        }

        public CommandException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public CommandException(String detailMessage) {
            super(detailMessage);
        }

        public CommandException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class ReplyFailedException extends Exception {
    }

    public static interface ResultListener {
        public void onResult(final int resultCode, final Bundle extra);
    }

    /**
     * Guards execute so that a second call throws, even when the two calls race on different
     * threads.
     */
    private AtomicBoolean mExecuted = new AtomicBoolean();
    /**
     * Guards finishExecution so that the listener is posted at most once.
     */
    private AtomicBoolean mFinished = new AtomicBoolean();

    private Context mCtx;
    private Handler mMainThreadHandler;

    public final CommandRequest.CommandHeader commandInfo;
    /**
     * Never null: the constructor substitutes an empty builder when the request carries no SMS
     * info, so the SMS paths can read smsFrom and smsSubId without null checks.
     */
    public final CommandRequest.CommandRequestBuilder commandSMSInfo;

    /**
     * Defaults to OK with a null extra, so a subclass that never calls setResult reports success.
     */
    private int mExcutionResultCode = CommandBase2.EXECUTION_RESULT_OK;
    private Bundle mExcutionResultExtra = null;

    private ResultListener mExecutionCompleteHandler;

    public CommandBase2(Context ctx, CommandRequest commandRequest) {
        mCtx = ctx;
        commandInfo = commandRequest.header;

        if (commandRequest.smsInfo == null) {
            commandSMSInfo = new CommandRequest.CommandRequestBuilder();
        } else {
            commandSMSInfo = commandRequest.smsInfo;
        }

        // Bound to the main looper so the result listener always runs on the UI thread, whichever
        // thread finishes the command.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public void execute(ResultListener handler) {
        // The flag is set before the null check below, so a call with a null handler still uses up
        // the single allowed execution.
        if (!mExecuted.compareAndSet(false, true)) {
            throw new IllegalStateException("Each command can be executed only once. ");
        }

        if (handler == null) {
            throw new NullPointerException("handler == null");
        }
        mExecutionCompleteHandler = handler;

        // CONTINUE means the subclass has asynchronous work left and must call finishExecution
        // itself when it is done.
        if (StepResult.FINISHED == onExecute()) {
            finishExecution();
        }
    }

    /**
     * Throws if called twice, or if called before execute has stored a listener. The code and
     * extra are read when the posted runnable runs, not when this method is called.
     */
    public void finishExecution() {
        if (!mFinished.compareAndSet(false, true)) {
            throw new IllegalStateException("Execution already finished. ");
        }
        if (mExecutionCompleteHandler == null) {
            throw new IllegalStateException("Execution not started. ");
        }

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                getResultListener(CommandBase2.this).onResult(getResultCode(CommandBase2.this), getResultExtra(CommandBase2.this));
            }
        });
    }

    /**
     * These static accessors read the fields of the given command, and the posted Runnable uses
     * them to reach the enclosing instance.
     */
    public static Bundle getResultExtra(CommandBase2 command) {
        return command.mExcutionResultExtra;
    }

    public static int getResultCode(CommandBase2 command) {
        return command.mExcutionResultCode;
    }

    public static ResultListener getResultListener(CommandBase2 command) {
        return command.mExecutionCompleteHandler;
    }

    /**
     * Takes effect only if called before the runnable posted by finishExecution runs on the main
     * thread.
     */
    public void setResult(int code, Bundle data) {
        mExcutionResultCode = code;
        mExcutionResultExtra = data;
    }

    public void stop() {
        onStop();
    }

    public Context getContext() {
        return mCtx;
    }

    public StepResult onExecute() {
        return StepResult.FINISHED;
    }

    public void onStop() {
    }

    public abstract short onGetBinaryName();

    public abstract String onGetStringName();

    public String onGetStringReplyType(Object reply) {
        return "ordinary";
    }

    public byte onGetBinaryReplyType(Object reply) {
        return 0;
    }

    /**
     * The default body holds only the string command name under "command". buildJsonReply then
     * adds type, timestamp and powerLevel to it.
     */
    public JSONObject onGetJSONReplyContentBody(Object reply) throws JSONException {
        JSONObject jo = new JSONObject();
        try {
            jo.put(COMMAND_JSON_KEY, onGetStringName());
        } catch (JSONException e) {
            throw new RuntimeException("Should not happen. ", e);
        }
        return jo;
    }

    /**
     * The default binary body is just the two-byte big-endian command number. For example, binary
     * name 4 gives the bytes 0x00 0x04.
     */
    public byte[] onGetBinaryReplyContentBody(Object reply) {
        byte[] bodyContent;

        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ba);

        try {
            ds.writeShort(onGetBinaryName());
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            StreamUtils.close(ds);
        }

        bodyContent = ba.toByteArray();

        return bodyContent;
    }

    /**
     * Tries the network first, then SMS. It returns the route that succeeded, or throws
     * ReplyFailedException when neither route is possible or both fail.
     */
    public ReplyRoute reply(Object reply) throws ReplyFailedException {

        if (NetworkUtils.isNetworkAvailable(mCtx)) {
            try {
                sendReplyByNetwork(reply);
                Logger.i("Succeed to reply by network. ");
                statCommandExecResult();
                return ReplyRoute.NETWORK;

            } catch (Exception e) {
                // Runtime exceptions are rethrown instead of being treated as a network failure,
                // so they escape reply instead of triggering the SMS fallback.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                Logger.i("Reply by network failed. ", e);
            }
        }

        Logger.i("No network or failed to reply by netwrok. Try to reply by SMS.  ");

        // Automatic commands and requests without a sender address never fall back to SMS.
        if (commandInfo.auto) {
            Logger.i("Auto message. Abort to reply by SMS. ");
            throw new ReplyFailedException();
        }
        if (TextUtils.isEmpty(commandSMSInfo.smsFrom)) {
            Logger.i("No source address. Abort to reply by SMS. ");
            throw new ReplyFailedException();
        }

        try {
            sendReplyBySms(reply);
            Logger.i("Succeed to reply by SMS. ");
            return ReplyRoute.SMS;

        } catch (CommandException e) {
            Logger.i("Reply by SMS failed. ", e);
            throw new ReplyFailedException();
        }
    }

    /**
     * Records a success event named after the concrete subclass. reply calls it only after a
     * network upload succeeds; an SMS reply records nothing.
     */
    public void statCommandExecResult() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", this.getClass().getSimpleName());
        params.put("result", "success");
        StatTracker.getInstance().recordEvent("command_exec_event", params);
    }

    public final void sendReplyByNetwork(Object reply) throws FindService.RequestException, FindService.HttpException,
            FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException,
            FindService.ApiException, CommandException, IOException, ServiceClient.ServiceException {

        CloudApi api = CloudApi.create(
                getContext(),
                DeviceTypeBasedFactory.getDeviceCredentialManager(getContext()));
        // The API handle is released even when the upload throws, and the exception still
        // propagates to reply.
        try {
            api.uploadReceipt(getFullJsonReplyMessage(reply).toString());
        } finally {
            api.release();
        }
    }

    /**
     * Tries slots in a fixed order: the slot mapped from the request's subscription, then the
     * default SMS slot, then every slot from 0 up to the multi-SIM count. Each attempt needs an
     * inserted SIM and a gateway for its operator. If none succeeds, the message goes straight to
     * the request's sender address on the subscription slot, which may be -1.
     */
    public final void sendReplyBySms(Object reply) throws CommandException {
        if (!PermissionUtil.hasSendSmsPermission(getContext())) {
            throw new CommandException("Has no permission to send sms. ");
        }

        // The message is built once and reused for every attempt, so all attempts carry the same
        // timestamp and ciphertext.
        String replyContent = getFullBinaryReplyMessage(reply);

        int smsSlotId = getSmsSlotId();

        if (trySendSmsViaSlot(smsSlotId, replyContent)) {
            return;
        }

        int defaultSmsSlotId = SubscriptionManager.getDefault().getDefaultSmsSlotId();
        if (trySendSmsViaSlot(defaultSmsSlotId, replyContent)) {
            return;
        }

        int slotCount = CloudTelephonyManager.getMultiSimCount();
        for (int i = 0; i < slotCount; i++) {
            if (trySendSmsViaSlot(i, replyContent)) {
                return;
            }
        }

        sendSmsMessage(smsSlotId, replyContent, commandSMSInfo.smsFrom);
    }


    public final void sendSmsMessage(int smsSlotId, String replyContent, String address) {
        SmsSender.sendSms(mCtx, smsSlotId, replyContent, address);
    }

    public final boolean trySendSmsViaSlot(int slotId, String replyContent) {
        // Rejects the -1 that getSmsSlotId and the default-slot lookup use for "no slot".
        if (slotId < 0) {
            Logger.w("Invalid slotId. ");
            return false;
        }
        if (!CloudTelephonyManager.isSimInserted(mCtx, slotId)) {
            Logger.w("Sim with slotId " + slotId + " not inserted. ");
            return false;
        }
        String gateway = getSmsGateway(slotId);
        if (TextUtils.isEmpty(gateway)) {
            Logger.w("Empty gateway. ");
            return false;
        }

        SmsSender.sendSms(mCtx, slotId, replyContent, gateway);
        return true;
    }


    /**
     * Returns null when the command carries no gateway table or the SIM in that slot reports no
     * operator. Otherwise the gateway is picked by the operator string.
     */
    public final String getSmsGateway(int slotId) {

        if (commandInfo.smsGateways == null) {
            Logger.i("Null smsGateways. ");
            return null;
        }

        String op = CloudTelephonyManager.getSimOperator(mCtx, slotId);
        if (TextUtils.isEmpty(op)) {
            Logger.i("Null op. ");
            return null;
        }

        return commandInfo.smsGateways.pickGateway(op);
    }

    /**
     * Maps the request's subscription id to a SIM slot. It returns -1 when the id is negative or
     * the subscription has no slot, and normalizes any negative slot to -1.
     */
    public final int getSmsSlotId() {

        int slotId = -1;
        if (commandSMSInfo.smsSubId >= 0) {
            slotId = SubscriptionManager.getDefault().getSlotIdForSubscription(commandSMSInfo.smsSubId);
            if (slotId >= 0) {
                Logger.i(String.format("Use slot id %s for subscription. ", slotId));
            } else {
                Logger.i(String.format("Subscription %s not inserted. ", commandSMSInfo.smsSubId));
                slotId = -1;
            }
        } else {
            Logger.d("SMSfromSubId < 0");
        }

        return slotId;
    }

    /**
     * Layout before encoding: version 5 (2 bytes), fid (8), sequence number (8), then the
     * ciphertext. The whole buffer is encoded with the request's smsEncode scheme and prefixed
     * with "mf".
     */
    public String getFullBinaryReplyMessage(Object reply) throws CommandException {
        long fid = Long.valueOf(commandInfo.uid);
        byte[] content = buildBinaryReply(reply);
        byte[] encrypted = encryptContent(content);
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ba);

        try {
            ds.writeShort(REPLY_VERSION_NATIVE);
            ds.writeLong(fid);
            ds.writeLong(commandInfo.seq);
            ds.write(encrypted);
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            StreamUtils.close(ds);
        }

        String replyContent = SMS_PREFIX + ContentCodec.encode(ba.toByteArray(),
                commandSMSInfo.smsEncode);
        return replyContent;
    }

    /**
     * Plain-text layout: reply type (1 byte), current time in ms (8), body, battery capacity (1),
     * charging flag (1). With the default body this is 1+8+2+1+1 = 13 bytes.
     */
    public final byte[] buildBinaryReply(Object reply) {
        byte[] bodyContent = onGetBinaryReplyContentBody(reply);

        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ba);

        try {
            ds.writeByte(onGetBinaryReplyType(reply));
            ds.writeLong(System.currentTimeMillis());
            ds.write(Arrays.copyOfRange(bodyContent, 0, bodyContent.length));
            // writeByte keeps only the low 8 bits, which is enough for a capacity in the range 0
            // to 100.
            ds.writeByte(getBatteryLevel());
            ds.writeByte(BatteryReader.readBatteryInfo(getContext()).getCharging() ? 1 : 0);
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            StreamUtils.close(ds);
        }

        return ba.toByteArray();
    }


    /**
     * The IV is 16 bytes: the numeric account id (8 bytes) followed by the command sequence number
     * (8 bytes). The cipher algorithm comes from the command's secret key description, so it must
     * accept a 16-byte IV.
     */
    public final byte[] encryptContent(byte[] data) throws CommandException {

        String userId = AccountHelper.getAccountName(getContext());
        if (userId == null || userId.isEmpty()) {
            throw new CommandException("userId is null");
        }
        // Long.parseLong throws NumberFormatException for a non-numeric account name. That
        // exception is unchecked, so it is not turned into a CommandException.
        long userIdLong = Long.parseLong(userId);

        Cipher cipher;
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ba);

        try {
            ds.writeLong(userIdLong);
            ds.writeLong(commandInfo.seq);
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            StreamUtils.close(ds);
        }

        byte[] iv = ba.toByteArray();

        try {
            cipher = Cipher.getInstance(commandInfo.secretKey.getKeyDescription().encryptAlgorithm);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, commandInfo.secretKey, paramSpec);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 InvalidAlgorithmParameterException | IllegalBlockSizeException |
                 BadPaddingException e) {
            throw new CommandException("Encryption failed. ", e);
        }

    }

    /**
     * The JSON body is serialized, encrypted with the same IV scheme as the SMS path, and turned
     * into a string by SignatureVerifier.toHex. It is then wrapped in a plain envelope carrying
     * the version, account, sequence number as msgId, fid and its own timestamp, separate from the
     * one inside the body.
     */
    public JSONObject getFullJsonReplyMessage(Object reply) throws CommandException {
        // the reply content includes bodyContent and timestamp
        String replyContent = buildJsonReply(reply).toString();
        Logger.w("reply content length: " + replyContent.length());

        // getBytes uses the platform default charset, and the receiver must decode the plaintext
        // with the same one.
        byte[] encodeReplyByte = encryptContent(replyContent.getBytes());
        String receiptContent = SignatureVerifier.toHex(encodeReplyByte);

        JSONObject result = null;
        try {
            result = new JSONObject()
                    .put("version", REPLY_VERSION_NATIVE)
                    .put("userId", AccountHelper.getAccountName(getContext()))
                    .put("msgId", commandInfo.seq)
                    .put("fid", DeviceFidManager.getFid(getContext()))
                    .put("timestamp", System.currentTimeMillis())
                    .put("isContentEncrypted", true)
                    .put("receiptContent", receiptContent);
        } catch (JSONException e) {
            throw new CommandException("Failed to build reply message", e);
        }
        return result;
    }

    /**
     * Adds type, timestamp and powerLevel after the subclass body is built, so these keys
     * overwrite any the subclass set with the same names.
     */
    public final JSONObject buildJsonReply(Object reply) {
        JSONObject bodyContent;

        try {
            bodyContent = onGetJSONReplyContentBody(reply);
            bodyContent.put("type", onGetStringReplyType(reply));
            bodyContent.put("timestamp", System.currentTimeMillis());
            bodyContent.put(POWER_LEVEL_JSON_KEY, getBatteryLevel());
            Logger.d("bodyContent happen " + bodyContent);
        } catch (JSONException e) {
            throw new RuntimeException("Never happen. ", e);
        }

        return bodyContent;
    }

    /**
     * Returns the current battery capacity, which both the JSON body and the binary reply include.
     */
    public final int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) mCtx.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }


    @Override
    public String toString() {
        return String.format("type: %s, commandInfo: %s, commandSMSInfo: %s",
                getClass().getSimpleName(),
                commandInfo,
                commandSMSInfo);
    }

}
