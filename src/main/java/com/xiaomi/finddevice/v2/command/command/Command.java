/*
 * Base for a remote command that runs once and can send an encrypted receipt back over the network
 * or by SMS. execute runs the subclass's onExecute and, on FINISHED, posts the completion callback
 * to the main thread; on CONTINUE the subclass must call finishExecution later. reply builds a
 * JSON receipt for the network path or a binary receipt for SMS. Both are encrypted with the
 * command's key and an IV formed from uid and sequence number. Subclasses supply names, reply
 * types and body content through the onGet methods.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.request.NetworkUtils;
import com.xiaomi.finddevice.adapter.SmsManagerAdapter;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.KeyTool;
import com.xiaomi.finddevice.common.util.PermissionUtil;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import miui.cloud.common.IOUtil;
import miui.cloud.common.XLogger;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.SubscriptionManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Command {

    public static enum VERSION {
        V0, V1;
    }

    protected enum ExecutionStatus {
        FINISHED, CONTINUE
    }

    public static enum ReplyGate {
        NETWORK, SMS, MEMORY
    }

    public interface IExecutionCompleteHandler {
        public void onExecutionComplete(int resultCode, Bundle resultExtra);
    }

    private Context mCtx;

    public final CommandBuildInfo.CommandInfo commandInfo;
    public final CommandBuildInfo.CommandSMSInfo commandSMSInfo;

    private Handler mMainThreadHandler;
    /**
     * Guard execute and finishExecution respectively, so each runs at most once even across
     * threads.
     */
    private AtomicBoolean mExecuted = new AtomicBoolean();
    private AtomicBoolean mFinished = new AtomicBoolean();
    private IExecutionCompleteHandler mExecutionCompleteHandler;
    /**
     * Passed to the completion callback by finishExecution.
     */
    private int mExcutionResultCode = Activity.RESULT_CANCELED;
    private Bundle mExcutionResultExtra = null;

    protected Command(Context ctx, CommandBuildInfo commandInfo) {
        this.mCtx = ctx;
        this.commandInfo = commandInfo.commandInfo;
        // A command built without SMS info gets an empty CommandSMSInfo, so later code reads
        // commandSMSInfo without a null check.
        if (commandInfo.commandSMSInfo == null) {
            this.commandSMSInfo = new CommandBuildInfo.CommandSMSInfo();
        } else {
            this.commandSMSInfo = commandInfo.commandSMSInfo;
        }
        // Completion callbacks are posted here, so they run on the main thread whichever thread
        // finishes execution.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    protected Context getContext() {
        return mCtx;
    }

    public void execute(IExecutionCompleteHandler executionCompleteHandler) {
        // The once-only flag is set before the null check, so a call with a null handler still
        // uses up the single execution.
        if (!mExecuted.compareAndSet(false, true)) {
            throw new IllegalStateException("Each command can be executed only once. ");
        }
        if (null == executionCompleteHandler) {
            throw new NullPointerException("handler == null");
        }
        this.mExecutionCompleteHandler = executionCompleteHandler;
        // A CONTINUE result leaves the command open. The subclass must call finishExecution itself
        // later, or the handler is never called.
        if (ExecutionStatus.FINISHED == onExecute()) {
            finishExecution();
        }
    }

    public void stop() {
        // Delegates to onStop, which does nothing unless overridden; stopping does not finish the
        // execution.
        onStop();
    }

    protected ExecutionStatus onExecute() {
        return ExecutionStatus.FINISHED;
    }

    protected void onStop() {
    }

    protected void finishExecution() {
        // Calling this twice throws, and so does calling it before execute has stored a handler.
        if (!mFinished.compareAndSet(false, true)) {
            throw new IllegalStateException("Execution already finished. ");
        }
        if (null == mExecutionCompleteHandler) {
            throw new IllegalStateException("Execution not started. ");
        }
        mMainThreadHandler.post(new Runnable() {
            public void run() {
                mExecutionCompleteHandler.onExecutionComplete(mExcutionResultCode, mExcutionResultExtra);
            }
        });
    }

    /**
     * Override me.
     */
    protected abstract String onGetStringName();

    /**
     * Override me.
     */
    protected abstract short onGetBinaryName();

    /**
     * Override me.
     * 
     * @param result
     */
    protected String onGetStringReplyType(Object result) {
        return "ordinary";
    }

    /**
     * Override me.
     * 
     * @param result
     */
    protected byte onGetBinaryReplyType(Object result) {
        return 0;
    }

    /**
     * Override me.
     * 
     * @param result
     */
    protected JSONObject onGetJSONReplyContentBody(Object result) {
        // The default JSON body only names the command. getJSONReplyContent then adds type,
        // timestamp and powerLevel to it.
        JSONObject content = new JSONObject();
        try {
            content.put("command", onGetStringName());
        } catch (JSONException e) {
            throw new RuntimeException("Should not happen. ", e);
        }
        return content;
    }

    /**
     * Override me. The content.
     * 
     * @param result
     */
    protected byte[] onGetBinaryReplyContentBody(Object result) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(content);
        try {
            // The default binary body is just the two-byte binary name. For CloseCommand's 4 this
            // is the bytes 00 04, high byte first.
            out.writeShort(onGetBinaryName());
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            IOUtil.closeQuietly(out);
        }
        return content.toByteArray();
    }

    /**
     * You could override me. Sends the reply by network, falling back to SMS.
     * 
     * @return the way of reply
     * @throws ReplyException
     */
    protected ReplyGate reply(Object result) throws ReplyException {
        // The network is tried only when connected. Checked failures fall through to SMS, while
        // runtime exceptions propagate to the caller unchanged.
        if (NetworkUtils.isNetworkConnected(mCtx)) {
            try {
                replyByNetwork(result);
                XLogger.log("Succeed to reply by network. ");
                return ReplyGate.NETWORK;
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                XLogger.log("Reply by network failed. ", e);
            }
        }
        XLogger.log("No network or failed to reply by netwrok. Try to reply by SMS.  ");
        // SMS fallback is refused for auto commands and when no sender address is known; both
        // cases throw ReplyException.
        if (commandInfo.auto) {
            XLogger.log("Auto message. Abort to reply by SMS. ");
            throw new ReplyException();
        } else {
            if (TextUtils.isEmpty(commandSMSInfo.SMSfrom)) {
                XLogger.log("No source address. Abort to reply by SMS. ");
                throw new ReplyException();
            }
        }
        try {
            replyBySMS(result);
            XLogger.log("Succeed to reply by SMS. ");
            return ReplyGate.SMS;
        } catch (EncryptionException e) {
            XLogger.log("Reply by SMS failed. ", e);
            throw new ReplyException();
        }
    }

    @Override
    public String toString() {
        return String.format("type: %s, commandInfo: %s, commandSMSInfo: %s", getClass().getSimpleName(), commandInfo,
                commandSMSInfo);
    }

    private int getDevicePower() {
        // Battery capacity as a percentage from BatteryManager.
        return ((BatteryManager) mCtx.getSystemService(Context.BATTERY_SERVICE))
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    protected JSONObject getFullJsonReplyMessage(Object result) throws EncryptionException {
        long uid = Long.valueOf(commandInfo.uid);
        // The JSON content is encrypted and then hex encoded into receiptContent. The envelope
        // fields version 1, userId and seqno stay in clear.
        byte[] fullBinaryMessage = encrypt(getJSONReplyContent(result).toString().getBytes());
        String contentWithHex = KeyTool.byteArrayToHex(fullBinaryMessage);

        Map<String, Object> protocolValues = new HashMap<String, Object>();
        protocolValues.put("version", (short) 1);
        protocolValues.put("userId", uid);
        protocolValues.put("seqno", commandInfo.seq);
        protocolValues.put("receiptContent", contentWithHex);

        // wrap turns the map into a JSONObject with these four keys.
        return (JSONObject) JSONObject.wrap(protocolValues);
    }

    private JSONObject getJSONReplyContent(Object result) {
        JSONObject content = onGetJSONReplyContentBody(result);
        try {
            content.put("type", onGetStringReplyType(result));
            content.put("timestamp", System.currentTimeMillis());
            content.put("powerLevel", getDevicePower());
        } catch (JSONException e) {
            throw new RuntimeException("Never happen. ", e);
        }
        return content;
    }

    protected String getFullBinaryReplyMessage(Object result) throws EncryptionException {
        long uid = Long.valueOf(commandInfo.uid);
        // Envelope layout: 2-byte version 1, 8-byte uid, 8-byte seq, then the ciphertext, so 18
        // bytes precede the ciphertext. The whole buffer is encoded with the incoming command's
        // SMS encoding and prefixed with mf.
        byte[] fullBinaryMessage = encrypt(getBinaryReplyContent(result));

        ByteArrayOutputStream content = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(content);
        try {
            out.writeShort(1);
            out.writeLong(uid);
            out.writeLong(commandInfo.seq);
            out.write(fullBinaryMessage);
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            IOUtil.closeQuietly(out);
        }

        return "mf" + V1SmsCommandCoder.encode(content.toByteArray(), commandSMSInfo.SMSEncode);
    }

    private byte[] getBinaryReplyContent(Object result) {
        // Plaintext layout before encryption: 1-byte reply type, 8-byte timestamp, body, 1-byte
        // battery level. With the default 2-byte body the plaintext is 12 bytes.
        byte[] content = onGetBinaryReplyContentBody(result);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeByte(onGetBinaryReplyType(result));
            out.writeLong(System.currentTimeMillis());
            out.write(Arrays.copyOfRange(content, 0, content.length));
            // writeByte keeps only the low 8 bits, which is enough for a 0–100 percentage.
            out.writeByte(getDevicePower());
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            IOUtil.closeQuietly(out);
        }

        return buffer.toByteArray();
    }

    private void replyByNetwork(Object result) throws IRequestManager.RequestPrepareException,
            IRequestManager.RequestException, IRequestManager.BadResponseException, InterruptedException,
            com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException,
            IRequestManager.OperationFailedException, EncryptionException, IOException,
            MTService.MTServiceNotAvailableException {
        ServerProtocol sp = ServerProtocol.obtain(getContext(),
                DeviceTypeBasedFactory.getDeviceCredentialManager(getContext()));
        try {
            sp.sendCommandExecInfo(getFullJsonReplyMessage(result).toString());
        } finally {
            // Released in finally so the ServerProtocol is freed whether sending succeeds or
            // throws.
            sp.release();
        }
    }

    private void replyBySMS(Object result) throws EncryptionException {

        // Missing SMS permission is reported as EncryptionException, so reply turns it into
        // ReplyException like an encryption failure.
        if (!PermissionUtil.hasSmsPermission(getContext())) {
            throw new EncryptionException("Has no permission to send sms. ");
        }

        String message = getFullBinaryReplyMessage(result);
        // Slots are tried in this order: the slot the command arrived on, the default SMS slot,
        // then each slot from 0. The first slot with an inserted SIM and a gateway for its
        // operator sends, and a slot may be checked more than once across these steps.
        int homeSlot = getSlotIdBySMSFrom();
        if (replyBySMSStrictly(homeSlot, message)) {
            return;
        }
        if (replyBySMSStrictly(SubscriptionManager.getDefault().getDefaultSmsSlotId(), message)) {
            return;
        }
        int numSlots = CloudTelephonyManager.getMultiSimCount();
        for (int i = 0; i < numSlots; ++i) {
            if (replyBySMSStrictly(i, message)) {
                return;
            }
        }
        // If no slot qualified, the message goes to the original sender address through the home
        // slot, which is -1 when the subscription had no slot.
        replyBySMSAnyway(homeSlot, message, commandSMSInfo.SMSfrom);
    }

    private boolean replyBySMSStrictly(int slot, String message) {
        // A negative slot comes from getSlotIdBySMSFrom or the default SMS slot lookup finding
        // none.
        if (slot < 0) {
            XLogger.logi("Invalid slotId. ");
            return false;
        }
        if (!CloudTelephonyManager.isSimInserted(mCtx, slot)) {
            XLogger.logi("Sim with slotId " + slot + " not inserted. ");
            return false;
        }
        String gateway = selectSMSGateway(slot);
        if (TextUtils.isEmpty(gateway)) {
            XLogger.logi("Empty gateway. ");
            return false;
        }
        // Returns true once the send call has been made; delivery is not checked here.
        SmsManagerAdapter.sendSmsBySlot(mCtx, slot, message, gateway);
        return true;
    }

    private void replyBySMSAnyway(int homeSlotId, String message, String SMSfrom) {
        // anyway, we should try to send the sms, maybe it sucess too.
        SmsManagerAdapter.sendSmsBySlot(mCtx, homeSlotId, message, SMSfrom);
    }

    private int getSlotIdBySMSFrom() {
        int slot = -1;
        // A negative subscription id, or one that maps to no slot, yields -1, which
        // replyBySMSStrictly rejects.
        if (commandSMSInfo.SMSfromSubId >= 0) {
            slot = SubscriptionManager.getDefault().getSlotIdForSubscription(commandSMSInfo.SMSfromSubId);
            if (slot >= 0) {
                XLogger.log(String.format("Use slot id %s for subscription. ", slot));
            } else {
                XLogger.log(String.format("Subscription %s not inserted. ", commandSMSInfo.SMSfromSubId));
                slot = -1;
            }
        } else {
            XLogger.loge("SMSfromSubId < 0");
        }
        return slot;
    }

    private String selectSMSGateway(int slot) {

        // Returns null when the command carries no gateway table or the slot's operator is empty;
        // otherwise the table picks a gateway by operator.
        if (commandInfo.smsGateways == null) {
            XLogger.log("Null smsGateways. ");
            return null;
        }
        String op = CloudTelephonyManager.getSimOperator(mCtx, slot);
        if (TextUtils.isEmpty(op)) {
            XLogger.log("Null op. ");
            return null;
        }
        return commandInfo.smsGateways.selectGateway(op);
    }

    private byte[] encrypt(byte[] toBeEncrypt) throws EncryptionException {
        // The IV is 16 bytes: the 8-byte uid followed by the 8-byte seq, so each uid and seq pair
        // gives a different IV under the same key.
        long uid = Long.valueOf(commandInfo.uid);
        ByteArrayOutputStream ivByteArrayBufferedOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(ivByteArrayBufferedOutputStream);
        try {
            dataOut.writeLong(uid);
            dataOut.writeLong(commandInfo.seq);
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            IOUtil.closeQuietly(dataOut);
        }

        byte[] iv = ivByteArrayBufferedOutputStream.toByteArray();

        try {
            // The algorithm string comes from the key's own description. Each of the six checked
            // crypto failures below is wrapped into EncryptionException.
            Cipher cipher = Cipher.getInstance(commandInfo.skey.getKeyDescription().encryptAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, commandInfo.skey, new IvParameterSpec(iv));
            return cipher.doFinal(toBeEncrypt);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException("Encryption failed. ", e);
        } catch (NoSuchPaddingException e) {
            throw new EncryptionException("Encryption failed. ", e);
        } catch (InvalidKeyException e) {
            throw new EncryptionException("Encryption failed. ", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new EncryptionException("Encryption failed. ", e);
        } catch (IllegalBlockSizeException e) {
            throw new EncryptionException("Encryption failed. ", e);
        } catch (BadPaddingException e) {
            throw new EncryptionException("Encryption failed. ", e);
        }
    }

    /**
     * Thrown by reply when neither the network nor SMS could send the receipt.
     */
    public static class ReplyException extends Exception {
    }

    public static class EncryptionException extends Exception {

        public EncryptionException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public EncryptionException(String detailMessage) {
            super(detailMessage);
        }
    }
}
