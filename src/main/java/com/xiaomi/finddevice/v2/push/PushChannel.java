/*
 * Defines the operations every push provider implements, with each instance tagged by the
 * PushChannelType it serves.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;

public abstract class PushChannel {

    /**
     * Receivers compare this tag with the saved channel type to decide whether an incoming token
     * belongs to them.
     */
    public final PushChannelFactory.PushChannelType channel;

    public PushChannel(PushChannelFactory.PushChannelType channel) {
        this.channel = channel;
    }

    public abstract boolean isRegistered(Context context);

    public abstract void register(Context context);

    public abstract void setUserAccount(Context context, String userAccount);

    public abstract boolean reportRegId(Context context);

    public abstract void unregister(Context context);

    public abstract void setRegId(Context context, String regId);
}
