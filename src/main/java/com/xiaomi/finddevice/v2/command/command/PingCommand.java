/*
 * Sends only the default reply (the command name plus type, time and battery), with no other work.
 * A failed reply is logged, and the command still finishes with result OK.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import app.proxy.Logger;

public class PingCommand extends CommandBase2 {
    private static final int PING_COMMAND_NUMBER = 7;

    public PingCommand(Context mContext, CommandRequest request) {
        super(mContext, request);
    }

    @Override
    public String onGetStringName() {
        return "online_ping_fcm";
    }

    @Override
    public short onGetBinaryName() {
        return PING_COMMAND_NUMBER;
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();
        try {
            reply(null);
        } catch (ReplyFailedException e) {
            Logger.i("Send reply failed. ");
        }
        return StepResult.FINISHED;
    }
}
