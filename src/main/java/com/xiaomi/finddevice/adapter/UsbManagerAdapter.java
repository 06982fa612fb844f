/*
 * Turns off the device's USB data function by setting the current USB function to "none".
 */
package com.xiaomi.finddevice.adapter;

import android.content.Context;
import android.hardware.usb.UsbManager;

public class UsbManagerAdapter {
    public static void offUsbTransfer(Context context) {
        ((UsbManager) context.getSystemService(Context.USB_SERVICE)).setCurrentFunction("none", false);
    }
}
