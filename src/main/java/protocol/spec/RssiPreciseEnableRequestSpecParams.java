/*
 * Request parameters for enabling precise signal-strength measurement, which add only a timeout to
 * the common request fields.
 */
package protocol.spec;

public class RssiPreciseEnableRequestSpecParams extends RequestSpecParams {

    /**
     * A short that defaults to 0, so it must fit in -32768 to 32767.
     */
    public short timeout;

    public short getTimeout() {
        return timeout;
    }

    public void setTimeout(short timeout) {
        this.timeout = timeout;
    }

    /**
     * The printed label starts with "RSSIPreciseEnable…", which is spelled differently from the
     * class name.
     */
    @Override
    public String toString() {
        return "RSSIPreciseEnableRequestSpecParams{" +
                "timeout=" + timeout +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
