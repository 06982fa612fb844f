/*
 * Turns the saved push channel type into PushChannel instances and registers them. The choice is
 * persisted as the enum name under "channel" in RebootClearStorage. With nothing saved, the type
 * defaults to FCM_PUSH on international builds and MI_PUSH otherwise. A separate one-shot flag in
 * SpStorage records whether the MiPush unregistration is still pending.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.SpStorage;

import miui.os.Build;

public class PushChannelFactory {

    public static final String KEY_CHANNEL = "channel";

    public static final String NEED_UNREGISTER_MIPUSH_KEY = "need_unregister_mipush";

    public enum PushChannelType {
        MI_PUSH,
        FCM_PUSH;

        /**
         * Returns a new array on each call, listing the types in declaration order.
         */
        public static PushChannelType[] allChannels() {
            return new PushChannelType[]{
                    MI_PUSH,
                    FCM_PUSH,
            };
        }
    }

    /**
     * Creates a new instance on every call, since the channels keep their ids and accounts in
     * storage rather than in fields.
     */
    public static PushChannel createChannel(PushChannelType channel) {
        switch (channel) {
            case MI_PUSH:
                return new MiPushChannel();
            case FCM_PUSH:
                return new FcmPushChannel();
        }
        throw new IllegalStateException("should never happen");
    }

    public static PushChannel getCurrentChannel(Context context) {
        return createChannel(resolveChannelType(context));
    }

    /** 从存储中获取当前厂商通道, 若没有则返回默认取值 */
    public static PushChannelType resolveChannelType(Context context) {
        // Example: with no saved value, an international build resolves to FCM_PUSH and any other
        // build resolves to MI_PUSH.
        PushChannelType channel = readSavedChannel(context);

        if (null == channel) {
            if (Build.IS_INTERNATIONAL_BUILD) {
                channel = PushChannelType.FCM_PUSH;
            } else {
                channel = PushChannelType.MI_PUSH;
            }
        }

        return channel;
    }

    /** 从存储中读取当前厂商通道, 若没有则返回 null */
    public static PushChannelType readSavedChannel(Context context) {
        String savedChannelType = RebootClearStorage.get(context).getString(KEY_CHANNEL, null);
        if (TextUtils.isEmpty(savedChannelType)) {
            return null;
        } else {
            // The stored text round-trips with saveChannel's toString. A name that is not an enum
            // constant makes valueOf throw IllegalArgumentException.
            return PushChannelType.valueOf(savedChannelType);
        }
    }

    /** 注册并存储当前厂商通道 */
    public static void saveChannel(Context context, PushChannelType channel) {
        // Registration runs before the new type is written, so anything reading the saved type
        // during register() still sees the previous value.
        registerChannel(context, channel);
        RebootClearStorage.get(context)
                .edit().putString(KEY_CHANNEL, channel.toString()).apply();
    }

    /**
     * 按当前厂商通道重新注册
     */
    public static void applyChannel(Context context) {
        PushChannelType nextChannel = resolveChannelType(context);
        // Re-registers the resolved channel without writing anything, so a default choice stays
        // unsaved.
        registerChannel(context, nextChannel);
    }

    /**
     * 重新注册某个厂商通道
     */
    public static void registerChannel(Context context, PushChannelType channel) {
        PushChannel pushChannel = createChannel(channel);
        pushChannel.register(context);
    }

    public static boolean shouldUnregisterMiPush(Context context) {
        // Defaults to true, so the first call returns true and stores false, and every later call
        // returns false until the flag is reset.
        boolean shouldUnregister =
                SpStorage.get(context).getBoolean(NEED_UNREGISTER_MIPUSH_KEY, true);
        if (shouldUnregister) {
            SpStorage.get(context).edit().putBoolean(NEED_UNREGISTER_MIPUSH_KEY, false).apply();
        }
        return shouldUnregister;
    }
}
