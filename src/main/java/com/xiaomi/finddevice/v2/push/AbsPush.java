/*
 * Defines what every push channel provides: a fixed channel type, a way to register and report its
 * registration id, a way to store that id, and account binding.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;

public abstract class AbsPush {

    public final PushChannelFactory.PushChannelType channel;

    public AbsPush(PushChannelFactory.PushChannelType channel) {
        this.channel = channel;
    }

    public abstract void register(Context context);

    public abstract boolean reportRegId(Context context);

    public abstract void updateUserAccount(Context context, String account);

    public abstract void updateRegId(Context context, String regId);

    public abstract boolean hasRegisterSuccess(Context context);

}
