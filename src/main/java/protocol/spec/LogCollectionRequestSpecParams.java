/*
 * Request parameters for a log collection command, which add only a LogType to the common request
 * fields.
 */
package protocol.spec;

import wearable.protocol.LogType;

public class LogCollectionRequestSpecParams extends RequestSpecParams {

    /**
     * Null until set; toString then prints "logType=null".
     */
    public LogType logType;

    public LogType getLogType() {
        return logType;
    }

    public void setLogType(LogType logType) {
        this.logType = logType;
    }

    @Override
    public String toString() {
        return "LogCollectionRequestSpecParams{" +
                "logType=" + logType +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
