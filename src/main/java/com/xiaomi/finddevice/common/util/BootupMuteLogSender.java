/*
 * Wraps another XLogger.LogSender, dropping log messages during the first minute after boot and
 * forwarding them unchanged afterwards.
 */
package com.xiaomi.finddevice.common.util;

import android.os.SystemClock;

import miui.cloud.common.XLogger;

public class BootupMuteLogSender implements XLogger.LogSender {
    private final XLogger.LogSender mLogSender;

    public BootupMuteLogSender(XLogger.LogSender logSender) {
        mLogSender = logSender;
    }

    @Override
    public void sendLog(int priority, String tag, String msg) {
        if (mute()) {
            return;
        }
        mLogSender.sendLog(priority, tag, msg);
    }

    private boolean mute() {
        long policyMuteTime = 60 * 1000L;
        // Uptime counts deep sleep too, so a message at 45000 ms is dropped and one at 60000 ms is
        // forwarded.
        return SystemClock.elapsedRealtime() < policyMuteTime;
            
    }

}
