package com.xiaomi.finddevice.coreserver;

/**
 * Why a task or a mission failed. A task fills it in and hands it to doError/doAbort; the mission
 * passes it to getNextTaskOnError and, when nothing follows, to
 * MissionStateListener.onMissionError.
 * Codes set by the core itself: -1 when a task gives no answer within its timeout, -2 when run
 * throws. Business tasks use their own codes (for example server result codes).
 */
public class ErrorEvent {
    public int code;
    public String msg;
    public Exception exception;

    @Override
    public String toString() {
        return "ErrorEvent{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", exception=" + exception +
                '}';
    }
}
