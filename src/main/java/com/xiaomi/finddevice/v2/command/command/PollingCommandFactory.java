/*
 * Builds polled commands exactly as V1PushCommandFactory does.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

public class PollingCommandFactory extends V1PushCommandFactory {
    public PollingCommandFactory(Context ctx) {
        super(ctx);
    }
}
