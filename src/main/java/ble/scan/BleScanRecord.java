/*
 * Splits raw advertising bytes into a list of length-type-data records when the object is built,
 * and keeps the raw array. The constructor calls parseRecords, which walks the array by calling
 * parseRecord at each offset until one returns null. getDeviceName then searches those records for
 * a complete local name (type 9).
 */
package ble.scan;

import java.util.ArrayList;
import java.util.List;

import app.util5.ByteArrays;
import app.util5.ListUtils;

public class BleScanRecord {

    public List<AdRecord> records = new ArrayList<>();
    /**
     * 原始待解析数据
     */
    public byte[] rawData;

    public BleScanRecord(byte[] rawData) {
        // Null or empty input leaves rawData null and records empty.
        if (!ByteArrays.isEmpty(rawData)) {
            // 保存原始数据
            this.rawData = rawData;
            // Any Throwable during parsing drops every record, because addAll runs only after the
            // whole parse succeeds.
            try {
                List<AdRecord> parseRecords = parseRecords(rawData);
                if (!ListUtils.isEmptyList(parseRecords)) {
                    records.addAll(parseRecords);
                }
            } catch (Throwable e) {
                // ignored
            }

        }
    }

    public List<AdRecord> getRecords() {
        return records;
    }

    /**
     * Returns null when fewer than two bytes remain, when the length byte is zero or negative, or
     * when no byte follows the type.
     */
    public final AdRecord parseRecord(byte[] rawData, int offset) {

        AdRecord adRecord = null;

        do {

            // length和type 最少需要两个字节
            if (rawData.length - offset < 2) {
                break;
            }
            // 1字节数据长度
            byte length = rawData[offset];
            // The length byte is signed, so values 0x80 to 0xFF read as negative and stop parsing
            // just like a zero terminator.
            if (length <= 0) {
                break;
            }

            // 1字节 数据类型 label
            int type = rawData[offset + 1] & 0xFF;

            // 保证数据范围的正确性
            final int begin = offset + 2;
            if (begin >= rawData.length) {
                break;
            }

            // length counts the type byte plus the data. For example, offset 0 with length 3 gives
            // begin 2 and end 3. end is clamped to the last index when the record claims more
            // bytes than remain.
            int end = begin + length - 2;
            if (end >= rawData.length) {
                end = rawData.length - 1;
            }

            // 组装解析结果
            adRecord = new AdRecord();
            adRecord.type = type;
            adRecord.length = length;
            adRecord.data = ByteArrays.slice(rawData, begin, end);

        } while (false);

        return adRecord;
    }

    /**
     * Each step skips the length byte plus length bytes. For bytes 02 01 06 03 09 41 42, records
     * start at offsets 0 and 3, and the next offset, 7, ends the loop.
     */
    public final List<AdRecord> parseRecords(byte[] rawData) {
        List<AdRecord> records = new ArrayList<>();

        int offset = 0;
        while (offset < rawData.length) {
            AdRecord adRecord = parseRecord(rawData, offset);
            if (adRecord == null) {
                break;
            }
            records.add(adRecord);
            // 跳过整个(length+type+data)的长度
            offset += (adRecord.length + 1);
        }

        return records;
    }

    /**
     * Uses only the first type-9 record and decodes it with the platform default charset. If that
     * record's data is empty, the result is "" even when later type-9 records exist.
     */
    public String getDeviceName() {
        if (ListUtils.isEmptyList(records)) {
            return "";
        }
        String deviceName = "";
        for (AdRecord adRecord : records) {
            // 9   Complete Local Name
            if (adRecord.type != 9) {
                continue;
            }
            if (!ByteArrays.isEmpty(adRecord.data)) {
                deviceName = new String(adRecord.data);
            }
            break;
        }
        return deviceName;
    }

    /**
     * Writes one record per line, each followed by a newline; with no records the result is "".
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (AdRecord adRecord : records) {
            stringBuilder.append(adRecord.toString());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

}
