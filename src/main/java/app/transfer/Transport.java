/*
 * Sends byte arrays over a link as single writes with optional retry, lists, numbered parts,
 * offset writes or delayed buffer writes, reporting through int callbacks.
 */
package app.transfer;

import java.util.List;

public interface Transport {
    void sendWithCallback(byte[] data, IntCallback callback, boolean retry);

    void sendList(List<byte[]> dataList, IntCallback callback);

    void sendPart(final int part, final byte[] value, final int typeValue, final IntCallback error);

    void sendWithOffset(final byte[] value, final int typeValue, final IntCallback error);

    void sendData(byte[] value);

    void writeBuffer(byte[] value, int delay);

    void reset();
}
