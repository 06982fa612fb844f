/*
 * Sends a text SMS through the SIM subscription bound to a slot, or through the default SmsManager
 * when the slot is negative or no per-slot manager is returned. Nothing is sent when the device
 * lacks SMS capability. The text is always split and sent as a multipart message.
 */
package com.xiaomi.finddevice.adapter;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

import miui.cloud.common.XLogger;
import miui.cloud.telephony.SubscriptionManager;
import miui.cloud.util.SysHelper;

public class SmsManagerAdapter {

    /**
     * @param phoneNumbers the destination number
     * @param text message content
     */
    @SuppressWarnings("deprecation")
    public static void sendSmsBySlot(Context context, int slotId, String text, String phoneNumbers) {
        if (!SysHelper.hasSmsCapability(context)) {
            XLogger.log("no sms capability, return");
            return;
        }

        XLogger.log(String.format("Send %s to %s by slot %s. ", text, phoneNumbers, slotId));
        SmsManager smsManager = null;
        if (slotId >= 0) {
            XLogger.log("Try SmsManager.getDefault(slotId). ");
            int subId = SubscriptionManager.getDefault().getSubscriptionIdForSlot(slotId);
            smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
        }
        // Reached both for a negative slotId and when the per-slot lookup returned null.
        if (smsManager == null) {
            XLogger.log("Try SmsManager.getDefault(). ");
            smsManager = SmsManager.getDefault();
        }

        if (smsManager != null) {
            ArrayList<String> texts = smsManager.divideMessage(text);
            // No sent or delivery intents are passed, so the outcome of sending is not reported
            // back.
            smsManager.sendMultipartTextMessage(phoneNumbers, null, texts, null, null);
        } else {
            XLogger.loge("Failed to get a SmsManager. ");
        }
    }
}
