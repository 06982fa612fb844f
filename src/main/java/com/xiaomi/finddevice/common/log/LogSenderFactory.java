/*
 * Builds log senders that chain through a next argument: one printing to the Android log, an
 * encrypting one from EncryptLogSender, and a SwitchFileLogSender whose directory depends on which
 * process logs. The path provider places main-process files directly in dump/log and those of
 * other processes in a subfolder.
 */
package com.xiaomi.finddevice.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

import miui.cloud.common.SwitchFileLogSender;
import miui.cloud.common.XLogger;

// Creates log senders for the logger.
public class LogSenderFactory {
    public static XLogger.LogSender createSimpleLogSender() {
        return new XLogger.LogSender() {
            @Override
            public void sendLog(int level, final String tag, final String msg) {
                // The level goes unchanged to Log.println, which expects an android.util.Log
                // priority such as Log.DEBUG.
                Log.println(level, tag, msg);
            }
        };
    }

    public static EncryptLogSender createEncryptLogSender(XLogger.LogSender next) {
        return EncryptLogSender.getWithDefaultPublicKey(next);
    }

    public static SwitchFileLogSender createSwitchFileLogSender(Context context, boolean isInMainProcess, String processShortName, XLogger.LogSender next) {
        return new SwitchFileLogSender(context,
                new FindDeviceLogPathProvider(isInMainProcess, processShortName),
                10 * 1024 * 1024, 2, next);
    }

    private static class FindDeviceLogPathProvider implements SwitchFileLogSender.PathProvider {
        private final boolean mIsInMainProcess;
        private final String mProcessName;

        public FindDeviceLogPathProvider(final boolean isInMainProcess, final String processName) {
            this.mIsInMainProcess = isInMainProcess;
            this.mProcessName = processName;
        }

        @Override
        public File getPath(Context context) {
            File p = DumpFilePathUtil.getLogFilePath(context);
            if (!mIsInMainProcess) {
                // Non-main processes get their own subfolder, so a process named sync writes to
                // dump/log/process-sync instead of sharing the main folder; the folder is not
                // created here.
                p = new File(p, "process-" + mProcessName);
            }
            return p;
        }
    }
}
