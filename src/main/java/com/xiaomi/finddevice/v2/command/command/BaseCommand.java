/*
 * Routes an incoming find-device command bundle to a handler chosen by its command type string
 * and, for push and SMS, by a version check on the payload text. createCommand reads the type
 * extra and calls one of four static create methods. Each one instantiates a concrete BaseCommand
 * subclass and calls its handleCommand with the same sequence counters, keys and gateway config,
 * returning the CommandBase2 that handler builds. Subclasses use createCommandFromType with a
 * type-to-CommandOptions map to construct the command class reflectively, and checkSeqOrder to
 * reject sequence numbers that do not advance. The four nested exception types carry format,
 * rejection, decryption and verification failures back to the caller.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import app.proxy.Logger;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import finddevice.GatewayConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public abstract class BaseCommand {
    /**
     * Substring markers searched anywhere in the SMS text by createSmsCommand; "mfc" contains
     * "mf", so the V0 tag must be tested before the V1 tag.
     */
    public static final String SMS_V0_TAG = "mfc";
    public static final String SMS_V1_TAG = "mf";
    /**
     * Passed unchanged into every handler created by the static factories and into every command
     * built through createCommandFromType.
     */
    public Context context;

    public BaseCommand(Context context) {
        this.context = context;
    }

    /**
     * The type extra defaults to "N/A" when absent, so the equals calls never see null; "N/A"
     * matches none of the four CommandTypes values and falls through to a CommandFormatException,
     * as does any other unknown type.
     */
    public static CommandBase2 createCommand(Context context, Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs,
                                             FindDeviceSecretKey skey, FindDevicePublicKey spub1,
                                             FindDevicePublicKey spub2,
                                             GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        String commandType = content.getString("android.intent.extra.finddevice.command_type", "N/A");
        Logger.info(commandType);
        if (commandType.equals(CommandTypes.PUSH)) {
            return createPushCommand(context, content, uid, seqs, skey, spub1, spub2, smsGateways);
        } else if (commandType.equals(CommandTypes.SMS)) {
            return createSmsCommand(context, content, uid, seqs, skey, spub1, spub2, smsGateways);
        } else if (commandType.equals(CommandTypes.LOCAL)) {
            return createLocalCommand(context, content, uid, seqs, skey, spub1, spub2, smsGateways);
        } else if (commandType.equals(CommandTypes.POLLING)) {
            return createPollingCommand(context, content, uid, seqs, skey, spub1, spub2, smsGateways);
        } else {
            throw new CommandFormatException("Null or bad command type. ");
        }
    }

    /**
     * The command text is only logged here; PollingCommand reads the bundle itself and reuses the
     * RemoteCommand handling.
     */
    public static CommandBase2 createPollingCommand(Context context, Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey, FindDevicePublicKey spub1, FindDevicePublicKey spub2, GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        Logger.info(content.getString("android.intent.extra.finddevice.command", null));
        return new PollingCommand(context).handleCommand(content, uid, seqs, skey, spub1, spub2, smsGateways);

    }

    public static CommandBase2 createLocalCommand(Context context, Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey, FindDevicePublicKey spub1, FindDevicePublicKey spub2, GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        Logger.info(content.getString("android.intent.extra.finddevice.command", null));
        return new LocalCommandHandler(context).handleCommand(content, uid, seqs, skey, spub1, spub2, smsGateways);

    }

    /**
     * A missing command extra and any parser failure both surface as CommandFormatException, the
     * latter keeping the parser's exception as its cause. The parsed content is used only to read
     * the version; the handler receives the original bundle.
     */
    public static CommandBase2 createPushCommand(Context context, Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey, FindDevicePublicKey spub1, FindDevicePublicKey spub2, GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        String pushContent = content.getString("android.intent.extra.finddevice.command", null);
        Logger.info(pushContent);
        if (pushContent == null) {
            throw new CommandFormatException("Null push cmd content. ");
        }

        PushContent parsedContent;
        try {
            parsedContent = PushContentParser.parse(pushContent);
        } catch (Exception ex) {
            throw new CommandFormatException("Bad push cmd content. ", ex);
        }
        int easyPayloadVersion = parsedContent.getVersion();

        // Version 0 goes to RemoteCommandV0, versions 1, 2, 3 and 5 go to RemoteCommand, and
        // anything else, including 4, is rejected with the raw content in the message.
        switch (easyPayloadVersion) {
            case 0: {
                Logger.info("V0 push check. ");
                return new RemoteCommandV0(context).handleCommand(content, uid, seqs, skey, spub1, spub2, smsGateways);
            }
            case 1:
            case 2:
            case 3:
            case 5: {
                Logger.info("V1 push check. ", "version: " + easyPayloadVersion);
                return new RemoteCommand(context).handleCommand(content, uid, seqs, skey, spub1, spub2, smsGateways);
            }
            default:
                throw new CommandFormatException(
                        "Can't determine the push command version from the content: " + pushContent + ".  ");
        }
    }

    /**
     * Content that is null is rejected before the tag search, because indexOf would fail on null.
     */
    public static CommandBase2 createSmsCommand(Context context, Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey skey, FindDevicePublicKey spub1, FindDevicePublicKey spub2, GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        String smsContent = content.getString("android.intent.extra.finddevice.command", null);
        Logger.info(smsContent);
        if (smsContent == null) {
            throw new CommandFormatException("Null sms cmd content. ");
        }

        // Order matters because of the shared prefix: text containing "xmfcy" goes to
        // PlainTextCommand, while text containing "mf" but never "mfc" reaches
        // V1SmsCommandFactory.
        if (smsContent.indexOf(SMS_V0_TAG) >= 0) {
            Logger.info("V0 sms check. ");
            return new PlainTextCommand(context).handleCommand(content, uid, seqs, skey, spub1, spub2, smsGateways);
        } else if (smsContent.indexOf(SMS_V1_TAG) >= 0) {
            Logger.info("V1 sms check. ");
            return new V1SmsCommandFactory(context).handleCommand(content, uid, seqs, skey, spub1, spub2, smsGateways);
        } else {
            throw new CommandFormatException(
                    "Can't determine the SMS command version from the content: " + smsContent + ".  ");
        }

    }


    /**
     * The command class must expose a public (Context, CommandRequest) constructor, since
     * getConstructor finds only public ones. An unknown type fails earlier in lookupCommandType
     * with a checked CommandFormatException. Reflection problems become unchecked
     * RuntimeExceptions naming the class.
     */
    public static <T> CommandBase2 createCommandFromType(Context context,
                                                         CommandRequest info, T type, Map<T, CommandOptions> commandTypeMap) throws CommandFormatException {
        CommandOptions cmdType = lookupCommandType(type, commandTypeMap);
        try {
            return cmdType.commandClass.getConstructor(Context.class, CommandRequest.class)
                    .newInstance(context, info);
        } catch (InstantiationException e) {
            throw new RuntimeException("Can not instantiate " + cmdType.commandClass + ". ", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can not instantiate " + cmdType.commandClass + ". ", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Can not instantiate " + cmdType.commandClass + ". ", e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Can not instantiate " + cmdType.commandClass + ". ", e);
        } catch (InvocationTargetException e) {
            // A CommandFormatException thrown inside the constructor is unwrapped and rethrown as
            // the checked format error, so a malformed request reaches callers the same way as a
            // bad type; any other constructor failure becomes a RuntimeException.
            if (e.getCause() instanceof CommandFormatException) {
                throw (CommandFormatException) e.getCause();
            } else {
                throw new RuntimeException("Can not instantiate " + cmdType.commandClass + ". ", e);
            }
        }
    }

    /**
     * A type that is absent from the map, or mapped to null, yields a CommandFormatException that
     * includes the type's string form.
     */
    public static <T> CommandOptions lookupCommandType(T type, Map<T, CommandOptions> commandTypeMap) throws CommandFormatException {
        CommandOptions cmdType = commandTypeMap.get(type);
        if (cmdType == null) {
            throw new CommandFormatException("type " + type + " is not recognized. ");
        }
        return cmdType;
    }

    /**
     * The command sequence must be strictly greater than the stored base. For example, base 5
     * rejects 5 and 4 but accepts 6. Rejection throws a CommandRejectedException with no message.
     */
    public static void checkSeqOrder(long baseSeq, long cmdSeq) throws CommandRejectedException {
        Logger.info(String.format("baseSeq: %s, cmdSeq: %s. ", baseSeq, cmdSeq));
        if (cmdSeq <= baseSeq) {
            throw new CommandRejectedException();
        }
    }

    /**
     * Each subclass reads the bundle it is given and either returns the built command or throws
     * one of the four checked exceptions, which the static factories pass straight through.
     */
    public abstract CommandBase2 handleCommand(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs,
                                               FindDeviceSecretKey skey, FindDevicePublicKey spub1,
                                               FindDevicePublicKey spub2,
                                               GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException;


    public static class CommandFormatException extends Exception {
        public CommandFormatException() {
        }

        public CommandFormatException(String message, Throwable cause) {
            super(message, cause);
        }

        public CommandFormatException(String message) {
            super(message);
        }

        public CommandFormatException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Has only the implicit no-argument constructor, so it carries no message or cause.
     */
    public static class CommandRejectedException extends Exception {

    }

    public static class CommandVerifyException extends Exception {
        public CommandVerifyException() {
        }

        public CommandVerifyException(String message, Throwable cause) {
            super(message, cause);
        }

        public CommandVerifyException(String message) {
            super(message);
        }

        public CommandVerifyException(Throwable cause) {
            super(cause);
        }
    }

    public static class CommandDecryptException extends Exception {
        public CommandDecryptException() {
        }

        public CommandDecryptException(String message, Throwable cause) {
            super(message, cause);
        }

        public CommandDecryptException(String message) {
            super(message);
        }

        public CommandDecryptException(Throwable cause) {
            super(cause);
        }
    }

    public Context getContext() {
        return context;
    }
}
