/*
 * Handles the "deactive" command (binary name 5). It triggers the batch job service with a
 * deactivate-received event and sends an empty reply.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import com.xiaomi.finddevice.v2.job.BatchJobService;

import job.JobEvent;

import app.proxy.Logger;

public class DeactiveCommand extends CommandBase2 {

    public DeactiveCommand(Context ctx, CommandRequest info) {
        super(ctx, info);
    }

    @Override
    public short onGetBinaryName() {
        return 5;
    }

    @Override
    public String onGetStringName() {
        return "deactive";
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();
        BatchJobService.triggerNow(getContext(), JobEvent.DEACTIVE_COMMAND_RECEIVED);
        try {
            // A failed reply is only logged; by then the job has already been triggered, and the
            // command still returns FINISHED.
            reply(null);
        } catch (ReplyFailedException e) {
            Logger.info("Send reply failed. ");
        }
        return StepResult.FINISHED;
    }
}
