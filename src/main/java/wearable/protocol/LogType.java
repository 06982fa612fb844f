/*
 * Log payload kinds: 0x01 for log files and 0x02 for event tracking. fromCode returns null for any
 * other byte, including 0x00.
 */
package wearable.protocol;

public enum LogType {
    LOG_FILES((byte) 0x01),
    EVENT_TRACKING((byte) 0x02); // 事件追踪

    public byte code;

    LogType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static LogType fromCode(byte code) {
        for (LogType type : LogType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }
}
