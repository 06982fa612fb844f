/*
 * Supplies the receiver-export flag as a plain int through a method.
 */
package com.xiaomi.finddevice.adapter;

public class RegisterReceiverAdapter {
    public static int RECEIVER_EXPORTED() {
        // value of Context.RECEIVER_EXPORTED
        return 2;
    }
}
