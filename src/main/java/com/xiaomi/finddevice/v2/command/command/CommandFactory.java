/*
 * Turns the extras of an incoming find-device intent into a Command. The static buildCommand reads
 * the command type extra and sends push, sms, local and polling requests to a concrete factory
 * subclass, picked for push and SMS by the version found in the content. Each subclass implements
 * build, fills a CommandBuildInfo and calls buildCommandByType, which looks the type up in that
 * subclass's map and reflectively calls the command class's (Context, CommandBuildInfo)
 * constructor. The checked exceptions declared here are how subclasses report bad content, stale
 * sequence numbers and signature mismatches to the caller.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.common.SMSGateways;
import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command factory is used to build command.
 * It includes a general build function, and also other functions to help build a specific kind of command.
 */
public abstract class CommandFactory {
    /**
     * Thrown for missing, unparsable or unrecognized command content, and rethrown unchanged by
     * buildCommandByType when a command constructor raises it.
     */
    static public class BadCommandInfoException extends Exception {
        public BadCommandInfoException() {
        }

        public BadCommandInfoException(String message, Throwable cause) {
            super(message, cause);
        }

        public BadCommandInfoException(String message) {
            super(message);
        }
    }

    /**
     * Carries no message; verifySeq throws it when a command's sequence number is not newer than
     * the stored one.
     */
    static public class SeqIsOldException extends Exception {}

    /**
     * V0CommandFactory.verifySignature throws this when the computed digest differs from the one
     * sent with the command.
     */
    static public class VerifySignatureException extends Exception {
        public VerifySignatureException(String message, Throwable cause) {
            super(message, cause);
        }

        public VerifySignatureException(String message) {
            super(message);
        }

        public VerifySignatureException(Throwable cause) {
            super(cause);
        }
    }

    static public class DecryptionException extends Exception {
        public DecryptionException(String message) {
            super(message);
        }

        public DecryptionException(Throwable cause) {
            super(cause);
        }
    }

    static public Command buildCommand(Context ctx, Bundle extras,
                                       String additionalData, FindDeviceStatus.CommandSeqs commandSeqs,
                                       FindDeviceSecretKey skey, FindDevicePublicKey ver, FindDevicePublicKey verInt, SMSGateways smsGateways)
            throws BadCommandInfoException, SeqIsOldException, DecryptionException, VerifySignatureException {
        // A missing type extra falls back to "N/A", which matches no branch and ends in
        // BadCommandInfoException rather than a NullPointerException.
        String cmdType = extras.getString("android.intent.extra.finddevice.command_type","N/A");
        XLogger.log(cmdType);
        // Every branch gets the same arguments; additionalData arrives in the subclasses as their
        // uid parameter.
        if (cmdType.equals("push")) {
            return buildPushCommand(ctx, extras, additionalData, commandSeqs, skey, ver, verInt, smsGateways);
        } else if (cmdType.equals("sms")) {
            return buildSmsCommand(ctx, extras, additionalData, commandSeqs, skey, ver, verInt, smsGateways);
        } else if(cmdType.equals("local")) {
            return buildLocalCommand(ctx, extras, additionalData, commandSeqs, skey, ver, verInt, smsGateways);
        } else if(cmdType.equals("polling")) {
            return buildPollingCommand(ctx, extras, additionalData, commandSeqs, skey, ver, verInt, smsGateways);
        } else {
            throw new CommandFactory.BadCommandInfoException("Null or bad command type. ");
        }
    }

    static private Command buildSmsCommand(Context ctx, Bundle extras,
                                           String uid, FindDeviceStatus.CommandSeqs commandSeqs,
                                           FindDeviceSecretKey skey, FindDevicePublicKey ver, FindDevicePublicKey verInt, SMSGateways smsGateways)
            throws BadCommandInfoException, SeqIsOldException, DecryptionException, VerifySignatureException {
        String cmdContent = extras.getString("android.intent.extra.finddevice.command", null);
        XLogger.log(cmdContent);
        if (cmdContent == null) {
            throw new BadCommandInfoException("Null sms cmd content. ");
        }

        // The "mfc" test must come first, because any content containing "mfc" also contains "mf";
        // with the branches swapped, V0 content would reach the V1 branch.
        if (cmdContent.indexOf("mfc") >= 0) {
            // V0
            XLogger.log("V0 sms check. ");
            return new V0SmsCommandFactory(ctx).build(extras, uid, commandSeqs, skey, ver, verInt, smsGateways);
        } else if (cmdContent.indexOf("mf") >= 0) {
            // V1
            XLogger.log("V1 sms check. ");
            // This command set's V1 SMS factory is not in the tree; the class of that name builds
            // the newer CommandBase2 commands, so V1 SMS content is refused here.
            throw new BadCommandInfoException("No V1 sms factory for this command set: " + cmdContent + ".  ");
        } else {
            throw new BadCommandInfoException("Can't determine the SMS command version from the content: " + cmdContent + ".  ");
        }
    }

    static private Command buildPushCommand(Context ctx, Bundle extras,
                                     String uid, FindDeviceStatus.CommandSeqs commandSeqs,
                                     FindDeviceSecretKey skey, FindDevicePublicKey ver, FindDevicePublicKey verInt, SMSGateways smsGateways)
            throws BadCommandInfoException, SeqIsOldException, DecryptionException, VerifySignatureException {
        String cmdContent = extras.getString("android.intent.extra.finddevice.command", null);
        XLogger.log(cmdContent);
        if (cmdContent == null) {
            throw new BadCommandInfoException("Null push cmd content. ");
        }

        JSONObject cmdContentJson;
        try {
            cmdContentJson = new JSONObject(cmdContent);
        } catch (JSONException e) {
            throw new BadCommandInfoException("Bad push cmd content. ", e);
        }

        // optInt returns 0 when the field is missing or not numeric, so content without a version
        // is treated as V0; {"version":2} goes to the V1 factory and {"version":3} is rejected.
        int cmdVersion = cmdContentJson.optInt("version", 0);
        if (cmdVersion == 0) {
            XLogger.log("V0 push check. ");
            return new V0PushCommandFactory(ctx).build(extras, uid, commandSeqs, skey, ver, verInt, smsGateways);
        } else if (cmdVersion == 1 || cmdVersion == 2) {
            XLogger.log("V1 push check. ", "version: " + cmdVersion);
            return new V1PushCommandFactory(ctx).build(extras, uid, commandSeqs, skey, ver, verInt, smsGateways);
        } else {
            throw new BadCommandInfoException("Can't determine the push command version from the content: " + cmdContent + ".  ");
        }
    }

    static private Command buildLocalCommand(Context ctx, Bundle extras,
                                             String uid, FindDeviceStatus.CommandSeqs commandSeqs,
                                             FindDeviceSecretKey skey, FindDevicePublicKey ver,
                                             FindDevicePublicKey verInt, SMSGateways smsGateways)
            throws BadCommandInfoException, SeqIsOldException, DecryptionException, VerifySignatureException {
        // Read only for the log. Unlike the push and SMS paths, a null value is not rejected here,
        // and LocalCommandFactory does the checking.
        String cmdContent = extras.getString("android.intent.extra.finddevice.command", null);
        XLogger.log(cmdContent);

        return new LocalCommandFactory(ctx).build(extras, uid, commandSeqs, skey, ver, verInt, smsGateways);
    }

    static private Command buildPollingCommand(Context ctx, Bundle extras,
                                             String uid, FindDeviceStatus.CommandSeqs commandSeqs,
                                             FindDeviceSecretKey skey, FindDevicePublicKey ver,
                                             FindDevicePublicKey verInt, SMSGateways smsGateways)
            throws BadCommandInfoException, SeqIsOldException, DecryptionException, VerifySignatureException {
        // As on the local path, the content is only logged here, and PollingCommandFactory, which
        // reuses the V1 push logic, validates it.
        String cmdContent = extras.getString("android.intent.extra.finddevice.command", null);
        XLogger.log(cmdContent);

        return new PollingCommandFactory(ctx).build(extras, uid, commandSeqs, skey, ver, verInt, smsGateways);
    }

    /**
     * Set once by the constructor and handed to subclasses through getContext so they can build
     * commands.
     */
    private Context mCtx;

    protected CommandFactory(Context ctx) {
        this.mCtx = ctx;
    }

    protected Context getContext() {
        return mCtx;
    }

    public abstract Command build(Bundle extras, String uid, FindDeviceStatus.CommandSeqs commandSeqs,
                                  FindDeviceSecretKey skey, FindDevicePublicKey ver, FindDevicePublicKey verInt,
                                  SMSGateways smsGateways)
            throws BadCommandInfoException, SeqIsOldException, DecryptionException, VerifySignatureException;

    /**
     * The type is resolved to a CommandType first, so an unknown key fails with
     * BadCommandInfoException before any reflection. getConstructor finds only a public
     * constructor taking exactly (Context, CommandBuildInfo), and the result is cast to Command.
     */
    static protected <T> Command buildCommandByType(Context ctx, CommandBuildInfo cmdInfo,
                                             T type, Map<T, CommandType> typeMap) throws BadCommandInfoException {
        CommandType t = getCommandTypeOrThrow(type, typeMap);
        try {
            Constructor<?> con = t.cmdClass.getConstructor(Context.class, CommandBuildInfo.class);
            return (Command) con.newInstance(ctx, cmdInfo);
        } catch (InstantiationException e) {
            throw new RuntimeException("Can not instantiate " + t.cmdClass + ". ", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can not instantiate " + t.cmdClass + ". ", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Can not instantiate " + t.cmdClass + ". ", e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Can not instantiate " + t.cmdClass + ". ", e);
        } catch (InvocationTargetException e) {
            // A BadCommandInfoException thrown inside the command's constructor arrives wrapped
            // here; unwrapping it lets constructors reject bad content as a checked error, while
            // any other constructor failure becomes a RuntimeException like the reflection errors
            // above.
            if (e.getCause() instanceof BadCommandInfoException) {
                throw (BadCommandInfoException) e.getCause();
            } else {
                throw new RuntimeException("Can not instantiate " + t.cmdClass + ". ", e);
            }
        }
    }

    /**
     * A plain map lookup: a key for which get returns null gives BadCommandInfoException naming
     * the type.
     */
    static protected <T> CommandType getCommandTypeOrThrow(T type, Map<T, CommandType> typeMap) throws BadCommandInfoException {
        CommandType t = typeMap.get(type);
        if (t == null) {
            throw new BadCommandInfoException("type " + type + " is not recognized. ");
        }
        return t;
    }

    /**
     * Accepts only a strictly newer sequence: with a stored seq of 5, a command seq of 5 or 4
     * throws SeqIsOldException and 6 passes. The method only checks and does not record the new
     * value.
     */
    static protected void verifySeq(long seq, long cmdSeq) throws SeqIsOldException {
        XLogger.log(String.format("baseSeq: %s, cmdSeq: %s. ", seq, cmdSeq));
        if (cmdSeq <= seq) {
            throw new SeqIsOldException();
        }
    }
}
