/*
 * Lists accessory kinds, each with a type string and a channel string. Channels are shared: MI_TAG
 * and IOT_DEVICE both use channel_iot, and both LYR types use channel_lyr_watch, so a channel
 * alone does not identify one type.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean;

public enum AccessoryType {

    EARPHONE("mi_earphones", "channel_mma"),
    MI_TAG("mi_tag", "channel_iot"),
    MI_LYR_WATCH("mi_watch", "channel_lyr_watch"),
    MI_LYR_BAND("mi_band", "channel_lyr_watch"),
    APPLE_AIRPODS("apple_airpods", ""),
    CHILD_WATCH("child_watch", "channel_binder"),
    IOT_DEVICE("iot_device", "channel_iot");

    private final String value;
    private final String channel;

    AccessoryType(String value, String channel) {
        this.value = value;
        this.channel = channel;
    }


    public String getChannel() {
        return channel;
    }

    public String getValue() {
        return value;
    }
}
