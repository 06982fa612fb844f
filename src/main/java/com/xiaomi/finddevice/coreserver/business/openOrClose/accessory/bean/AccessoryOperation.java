/*
 * Lists the four find operations (open and close, each in online and offline form); each constant
 * carries a camel-case string returned by getValue.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean;

public enum AccessoryOperation {
    OPEN_ACCESSORY_FIND("openAccessoryFind"),
    OPEN_ACCESSORY_OFFLINE_FIND("openAccessoryOfflineFind"),
    CLOSE_ACCESSORY_FIND("closeAccessoryFind"),
    CLOSE_ACCESSORY_OFFLINE_FIND("closeAccessoryOfflineFind");


    private final String value;

    AccessoryOperation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
