/*
 * Builds the log sinks and the log-file manager used for logging. The sink factories return a sink
 * that discards messages, a plain logcat sink, a sink that splits long messages into numbered
 * logcat parts, and wrappers that pass a given sink to ThrottledLogSender or BinderChannel.format.
 * createLogManager pairs a per-process directory provider with a size cap and FILE_COUNT, and
 * raises the cap when either debug check passes.
 */
package sdk.log;

import android.content.Context;
import android.util.Log;

import account.auth.FindApiConstants;

import app.device.common.ThrottledLogSender;
import app.proxy.DownloadRequest;
import app.proxy.Logger;

import com.xiaomi.finddevice.Application;

import java.io.File;

public class LogFactory {
    public static final int FILE_COUNT = 2;
    /**
     * 25 MiB by default. createLogManager overwrites this static field with 100 MiB under debug,
     * and the larger value then stays for later calls too.
     */
    public static int maxLogSize = 25 * 1024 * 1024;

    /**
     * Puts the main process's logs directly in the dump directory and every other process's logs
     * in a process-<name> subdirectory, so separate processes write to separate directories.
     */
    public static class ProcessLogDirProvider implements DownloadRequest.LogDirProvider {
        public final boolean isMainProcess;
        public final String processName;

        public ProcessLogDirProvider(boolean isMainProcess, String processName) {
            this.isMainProcess = isMainProcess;
            this.processName = processName;
        }

        @Override
        public File getLogDir(Context context) {
            File dumpDir = DumpFileUtils.getDumpDir(context);
            return isMainProcess ? dumpDir : new File(dumpDir, "process-" + processName);
        }
    }

    public static ThrottledLogSender createLogWriter(Logger.LogSink defaultLogSender) {
        return new ThrottledLogSender(defaultLogSender);
    }

    /**
     * Returns a sink whose write ignores every message.
     */
    public static Logger.LogSink createNoopLogSender() {
        return new Logger.LogSink() {
            @Override
            public void write(int level, String tag, String message) {
            }
        };
    }

    public static BinderChannel createFormattedLogSender(Logger.LogSink appLogSender) {
        return BinderChannel.format(appLogSender);
    }

    public static Logger.LogSink createSplittingLogSender() {
        return new Logger.LogSink() {

            // Longer messages are split into numbered parts of at most this many characters
            private static final int LIMIT = 3500;

            @Override
            public void write(int level, String tag, String message) {
                int totalLength = message.length();
                if (totalLength > LIMIT) {
                    // Ceiling division: an 8000-character message gives (8000+3499)/3500 = 3 parts
                    // of 3500, 3500 and 1000 characters, printed as [1/3] through [3/3].
                    int partCount = (totalLength + LIMIT - 1) / LIMIT;
                    int startIndex = 0;
                    int partIndex = 1;
                    while (startIndex < totalLength) {
                        // Math.min keeps the last substring inside the message when its length is
                        // not a multiple of LIMIT.
                        Log.println(level, tag, "[" + partIndex + "/" + partCount + "]  " + message.substring(startIndex, Math.min(totalLength, startIndex + LIMIT)));
                        partIndex++;
                        startIndex += LIMIT;
                    }
                } else {
                    Log.println(level, tag, message);
                }
            }
        };
    }

    public static Logger.LogSink createPlainLogSender() {
        return new Logger.LogSink() {
            @Override
            public void write(int level, String tag, String message) {
                Log.println(level, tag, message);
            }
        };
    }

    /**
     * appName becomes the subdirectory name for non-main processes.
     */
    public static DownloadRequest createLogManager(Context context, boolean isMainProcess, String appName, Logger.LogSink logSender) {
        if (FindApiConstants.sDebug || Application.isDebugFindDevice(Application.getCurrent())) {
            maxLogSize = 100 * 1024 * 1024;
        }
        return new DownloadRequest(context, new ProcessLogDirProvider(isMainProcess, appName), maxLogSize, FILE_COUNT, logSender);
    }
}
