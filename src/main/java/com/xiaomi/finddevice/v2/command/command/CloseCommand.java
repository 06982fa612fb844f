/*
 * Closes the local find-device state through FindDeviceStatusManagerInternal and then sends a
 * reply. A failed reply is only logged, and the command still returns FINISHED, so execute
 * completes it at once.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import miui.cloud.common.XLogger;

public class CloseCommand extends Command {

    public CloseCommand(Context ctx, CommandBuildInfo commandBuildInfo) {
        super(ctx, commandBuildInfo);
    }

    @Override
    protected ExecutionStatus onExecute() {
        super.onExecute();

        FindDeviceStatusManagerInternal.get(getContext()).closeLocal(getContext());
        try {
            reply(null);
        } catch (ReplyException e) {
            XLogger.log("Send reply failed. ");
        }

        return ExecutionStatus.FINISHED;
    }

    @Override
    protected String onGetStringName() {
        return "close";
    }

    @Override
    protected short onGetBinaryName() {
        return 4;
    }

}
