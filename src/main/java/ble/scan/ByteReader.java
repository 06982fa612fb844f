/*
 * Reads one AdRecord's data in little-endian order and offers bit helpers for flag bytes. Every
 * read advances the one shared buffer position, so the order of calls decides which bytes each
 * read sees; seek moves the position directly. Reading past the end throws
 * BufferUnderflowException.
 */
package ble.scan;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.util5.Codec;

public class ByteReader {

    public ByteBuffer buffer;
    public byte[] data;

    public ByteReader(AdRecord record) {
        data = record.data;
        buffer = ByteBuffer.wrap(record.data).order(ByteOrder.LITTLE_ENDIAN);
    }

    // 判断flag的第position位是否为1
    public boolean testBit(int flag, int position) {
        int temp = 1 << position;
        return (flag & temp) != 0;
    }

    public int readUnsignedByte() {
        return buffer.get() & 0xFF;
    }

    // 取出从position到endPosition（含）的位
    public int extractBits(int flag, int position, int endPosition) {
        // For example, flag 0b10110100 with position 2 and end 4 gives 0b101101 masked by 0b111,
        // which is 5.
        return (flag >> position) & ((1 << (endPosition - position + 1)) - 1);
    }

    // 用于读取最后2个字节
    public int readLastUnsignedShort() {
        // Leaves the position at the end of data. Data shorter than two bytes makes seek fail.
        seek(data.length - 2);
        return readUnsignedShort();
    }


    public String readMacAddress() {
        String[] mac = new String[6];
        // Fills the array from index 5 down, so the first byte read ends up last.
        for (int i = 5; i >= 0; i--) {
            mac[i] = String.format("%02x", readUnsignedByte()).toUpperCase();
        }
        return Codec.join(mac, ":");
    }

    /**
     * 按小端读取2个字节
     * @return 解析结果
     */
    public int readUnsignedShort() {
        return buffer.getShort() & 0xFFFF;
    }


    /**
     * 大端读取2个字节
     * @return 字节,string
     */
    public String readHex16Reversed() {
        String[] mac = new String[2];
        // Bytes 0x34 then 0x12 are stored as mac[1]="34" and mac[0]="12".
        for (int i = 1; i >= 0; i--) {
            mac[i] = String.format("%02x", readUnsignedByte()).toUpperCase();
        }
        return Codec.join(mac, "");
    }

    /**
     * Calling position through Buffer avoids binding to the ByteBuffer override added in Java 9,
     * which older runtimes lack.
     */
    public void seek(int index) {
        ((Buffer) buffer).position(index);
    }

}
