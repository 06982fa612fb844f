package com.xiaomi.aivsbluetoothsdk.interfaces;

/**
 * Receives the SDK's log lines when set through BluetoothConfig "rcsp.log.callback".
 * priority is one of android.util.Log's levels (VERBOSE to ERROR).
 */
public interface ILogHook {
    void onLog(int priority, String tag, String msg, Throwable tr);
}
