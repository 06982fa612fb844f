/*
 * Parses one raw BLE advertisement packet into a BleScanMessage. parseBleScanMsg walks the packet
 * as length-type-value structures. Name, flags and 0x16 structures fill fields directly. A 0xFF
 * structure of length 27 is read as a fixed layout, sometimes together with the structure that
 * follows it; any other 0xFF structure goes through parseV1ScanMsg, which checks the nine-byte
 * identifier and hands the rest to parseVendorData for a nested TLV walk. The flag from
 * parseXiaomiFastConnectAdv on a 0x16 structure changes how a later length-27 structure in the
 * same packet is read, so structure order matters, and fields set before a false return stay set.
 */
package com.xiaomi.aivsbluetoothsdk.utils;

import com.xiaomi.aivsbluetoothsdk.db.BleScanMessage;

import bluetooth.device.AdvRecordParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 描述: 解析扫描BLE设备的广播数据
 */
public class ParseScanData {
    private static final String TAG = "ParseScanData";

    // Identifier of a v1 xiaoai advertisement: length/type prefix followed by "XMSMART".
    private static final byte[] V1_XIAOAI_ADV_FILTER_IDENTIFY = {
            0x08, 0x00, 'X', 'M', 'S', 'M', 'A', 'R', 'T'
    };
    private static final int V1_XIAOAI_ADV_VENDOR_LENGTH = 21;
    // Length of V1_XIAOAI_ADV_FILTER_IDENTIFY.
    private static final int V1_XIAOAI_ADV_FILTER_FIELD_LENGTH = 9;
    /**
     * A manufacturer structure whose length byte equals this value is read with the fixed v2/v3
     * layout instead of the generic v1 path.
     */
    private static final int V2_V3_MIUI_ADV_VENDOR_LENGTH = 27;

    // 应用设备的虚拟地址的byte长度
    private static final int HOST_VIRTUAL_ADDRESS_LENGTH = 4;
    /**
     * Size of the device virtual address copied from a v3 response whose version number is 2.
     */
    private static final int DEVICE_VIRTUAL_ADDRESS_LENGTH = 4;

    /**
     * Accepted values of vendorContent[2] for the v3 layout; either one, with vendorContent[3]
     * equal to 1, selects the v3 branch.
     */
    private static final int V3_MIUI_ADV_TYPE_LENGTH = 23;
    private static final int V3_MIUI_ADV_TYPE_LENGTH_TLV8 = 22;
    /**
     * Compared with vendorContent[2] to detect the v2 layout, together with the length of the
     * following structure.
     */
    private static final byte[] V2_MIUI_FILTER_IDENTIFY = {0x4D};
    /**
     * Required length byte of the structure that follows a v2 advertisement; it counts the type
     * byte plus ten data bytes, giving an 11-byte array.
     */
    private static final int V2_XIAOAI_RESPONSE_VENDOR_LENGTH = 11;
    /**
     * Required length byte of the v3 response structure that follows a v3 advertisement; the 13
     * bytes read include its 0xFF type byte at index 0.
     */
    private static final int V3_XIAOAI_RESPONSE_VENDOR_LENGTH = 13;
    // 蓝牙设备与手机连接的标志字节掩码
    private static final int DEVICE_BONDED_WITH_PHONE_MASK = 0x80;
    // 设备颜色字节掩码
    private static final int DEVICE_COLOR_MASK = 0x78;

    /**
     * 解析广播内容
     *
     * @param advBytes 广播内容
     * @param message  输出
     * @return 是否有效的广播内容
     */
    public static boolean parseBleScanMsg(byte[] advBytes, BleScanMessage message) {
        // Empty input or no output object means there is nothing to parse, so the packet is
        // reported invalid without touching the message.
        if (advBytes == null || advBytes.length <= 0 || message == null) {
            return false;
        }

        boolean result = false;
        boolean isFastConnectAdv = false;
        // Only single bytes are read from this buffer, so the byte order set here does not change
        // any value taken from it.
        ByteBuffer buffer = ByteBuffer.wrap(advBytes).order(ByteOrder.LITTLE_ENDIAN);
        // Each loop pass needs at least a length byte, a type byte and one more byte; two or fewer
        // trailing bytes end the walk.
        while (buffer.remaining() > 2) {
            int structLen = buffer.get();
            // The length byte is signed, so a value of 0x80 or more reads as negative and ends the
            // walk like zero does; a length past the end of the packet also stops it.
            if (structLen <= 0 || structLen > buffer.remaining()) {
                // 不是有效的广播包
                break;
            }
            // 广播数据特殊标识
            int filterFlag = buffer.get();
            // get() returns a signed byte, so 0xFF arrives as -1; the (byte) cast in the case
            // label makes it match, while the other labels are below 0x80 and match as written.
            switch (filterFlag) {
                case (byte) 0xFF:
                    // Length 27 means the type byte plus 26 content bytes; vendorContent holds
                    // only the 26 content bytes, so its index 0 is the first byte after the type.
                    if (structLen == V2_V3_MIUI_ADV_VENDOR_LENGTH) {
                        // version 3 & version 2
                        byte[] vendorContent = new byte[structLen - 1];
                        buffer.get(vendorContent, 0, vendorContent.length);
                        int xiaomiVendorFlag = CHexConver.bytesToInt(vendorContent[0], vendorContent[1]);
                        // This value of the first two content bytes makes the whole packet invalid
                        // at once, even if earlier structures already filled the message.
                        if (0x038F == xiaomiVendorFlag) {
                            return false;
                        }
                        // First tries the v1 identifier at content offset 2; the wrapped view
                        // covers the 24 bytes from index 2 to 25, and a match ends this structure
                        // with result true.
                        result = parseV1ScanMsg(ByteBuffer.wrap(vendorContent, 2, vendorContent.length - 2), message);
                        if (result) {
                            XLog.d(TAG, "parseBleScanMsg: parse v1 s18.");
                            break;
                        }
                        if (buffer.remaining() < 2) {
                            XLog.d(TAG, "parseBleScanMsg: no remaining.");
                            break;
                        }
                        // Reads the length byte of the next structure ahead of time to decide
                        // between v2 and v3; the v3 path rewinds it when it is not used.
                        int incomeLen = buffer.get();
                        if ((V2_MIUI_FILTER_IDENTIFY[0] == vendorContent[2]) && (
                                V2_XIAOAI_RESPONSE_VENDOR_LENGTH == incomeLen)) {
                            // check sum
                            int checkSum = 0;
                            // The checksum is the low byte of the sum of content bytes 5 through
                            // 12, compared with byte 4; for example bytes summing to 0x1F3 must
                            // match 0xF3.
                            for (int i = 5; i <= 12; i++) {
                                checkSum += vendorContent[i];
                            }
                            checkSum = checkSum & 0xFF;
                            if ((vendorContent[4] & 0xFF) != checkSum) {
                                break;
                            }
                            message.setTwsMaster2Slave((vendorContent[6] & 0x80) > 0 ? 1 : 0);
                            message.setTwsBoxStatus((vendorContent[6] & 2) > 0 ? 1 : 0);
                            message.setEdrConnected((vendorContent[6] & 4) > 0);
                            // edr address，反转位序
                            byte[] edrAddressBuff = new byte[6];
                            // Bit 0 of content byte 5 picks which of two six-byte address slots is
                            // used (13 to 18 or 20 to 25); inside a slot the bytes are taken in
                            // the order 2,1,3,6,5,4 of that slot.
                            if ((vendorContent[5] & 0x01) == 0) {
                                edrAddressBuff[0] = vendorContent[14];
                                edrAddressBuff[1] = vendorContent[13];
                                edrAddressBuff[2] = vendorContent[15];
                                edrAddressBuff[3] = vendorContent[18];
                                edrAddressBuff[4] = vendorContent[17];
                                edrAddressBuff[5] = vendorContent[16];
                            } else {
                                edrAddressBuff[0] = vendorContent[21];
                                edrAddressBuff[1] = vendorContent[20];
                                edrAddressBuff[2] = vendorContent[22];
                                edrAddressBuff[3] = vendorContent[25];
                                edrAddressBuff[4] = vendorContent[24];
                                edrAddressBuff[5] = vendorContent[23];
                            }
                            message.setDeviceEdrAddress(edrAddressBuff);
                            message.setCount(CHexConver.byteToInt(vendorContent[19]));
                            // If the declared following structure does not fit, the fields already
                            // set from the v2 content stay set but result is not raised.
                            if (buffer.remaining() < incomeLen) {
                                break;
                            }
                            // The length byte was consumed above, so this array starts at the
                            // following structure's type byte, which must be 0xFF.
                            byte[] v2VendorContent = new byte[incomeLen];
                            buffer.get(v2VendorContent, 0, v2VendorContent.length);
                            if (v2VendorContent[0] == (byte) 0xFF
                                    && v2VendorContent[3] == 1) {
                                // 处理v2版本设备信息
                                message.setVersionNum(1);
                                message.setVendorID(CHexConver.bytesToInt(v2VendorContent[1], v2VendorContent[2]));
                                message.setProductID(CHexConver.bytesToInt(v2VendorContent[4], v2VendorContent[5]));
                                // 处理v2版本应用设备地址
                                byte[] phoneVirtualAddressBuff = new byte[HOST_VIRTUAL_ADDRESS_LENGTH];
                                // Bytes 6 to 9 of the following structure hold the phone virtual
                                // address, and bit 7 of byte 10 is the pair flag.
                                System.arraycopy(v2VendorContent, 6, phoneVirtualAddressBuff, 0, HOST_VIRTUAL_ADDRESS_LENGTH);
                                message.setPhoneVirtualAddress(phoneVirtualAddressBuff);
                                // 处理PAIR标志
                                message.setPairedFlag((v2VendorContent[10] & 0x80) > 0 ? 1 : 0);
                                result = true;
                            }
                            break;
                        }
                        // version 3
                        if ((V3_MIUI_ADV_TYPE_LENGTH != vendorContent[2] && V3_MIUI_ADV_TYPE_LENGTH_TLV8 != vendorContent[2])
                                || 1 != vendorContent[3]) {
                            // Neither v1, v2 nor v3 matched: stepping back one byte makes the next
                            // loop pass read the pre-fetched length byte as the next structure's
                            // length.
                            buffer.position(buffer.position() - 1);
                            break;
                        }
                        // Set when a 0x16 structure earlier in this packet parsed successfully;
                        // then only the EDR address is taken here, and only when the vendor and
                        // product IDs already in the message pass isO76, before returning true at
                        // once.
                        if (isFastConnectAdv) {
                            if (CommonUtil.isO76(message.getVendorID(), message.getProductID())) {
                                byte[] edrAddressBuff = new byte[6];
                                if ((vendorContent[5] & 0x01) == 0) {
                                    edrAddressBuff[0] = vendorContent[14];
                                    edrAddressBuff[1] = vendorContent[13];
                                    edrAddressBuff[2] = vendorContent[15];
                                    edrAddressBuff[3] = vendorContent[18];
                                    edrAddressBuff[4] = vendorContent[17];
                                    edrAddressBuff[5] = vendorContent[16];
                                    XLog.i(TAG, "edrAddressBuff 1");
                                } else {
                                    edrAddressBuff[0] = vendorContent[21];
                                    edrAddressBuff[1] = vendorContent[20];
                                    edrAddressBuff[2] = vendorContent[22];
                                    edrAddressBuff[3] = vendorContent[25];
                                    edrAddressBuff[4] = vendorContent[24];
                                    edrAddressBuff[5] = vendorContent[23];
                                    XLog.i(TAG, "edrAddressBuff 2");
                                }
                                message.setDeviceEdrAddress(edrAddressBuff);
                            }
                            return true;
                        }
                        int majorId = CHexConver.byteToInt(vendorContent[4]);
                        message.setVendorID(majorId);
                        message.setMajorId(majorId);
                        // Bits 1 to 3 of content byte 5 give the minor id; for example 0x0B masks
                        // to 0x0A and shifts to 5, while bit 0 is kept for the address slot choice
                        // below.
                        int minorId = (CHexConver.byteToInt(vendorContent[5]) & 0x0E) >> 1;
                        message.setProductID(minorId);
                        message.setMinorId(minorId);
                        message.setTwsMaster2Slave((vendorContent[6] & 0x80) > 0 ? 1 : 0);
                        message.setTwsBoxStatus((vendorContent[6] & 2) > 0 ? 1 : 0);
                        message.setEdrConnected((vendorContent[6] & 4) > 0);
                        // edr address，反转位序
                        byte[] edrAddressBuff = new byte[6];
                        if ((vendorContent[5] & 0x01) == 0) {
                            edrAddressBuff[0] = vendorContent[14];
                            edrAddressBuff[1] = vendorContent[13];
                            edrAddressBuff[2] = vendorContent[15];
                            edrAddressBuff[3] = vendorContent[18];
                            edrAddressBuff[4] = vendorContent[17];
                            edrAddressBuff[5] = vendorContent[16];
                            XLog.i(TAG, "edrAddressBuff 3");
                        } else {
                            edrAddressBuff[0] = vendorContent[21];
                            edrAddressBuff[1] = vendorContent[20];
                            edrAddressBuff[2] = vendorContent[22];
                            edrAddressBuff[3] = vendorContent[25];
                            edrAddressBuff[4] = vendorContent[24];
                            edrAddressBuff[5] = vendorContent[23];
                            XLog.i(TAG, "edrAddressBuff 4");
                        }
                        message.setDeviceEdrAddress(edrAddressBuff);
                        message.setCount(CHexConver.byteToInt(vendorContent[19]));
                        // The following structure is used only when its length byte is exactly 13
                        // and it fits in the packet; otherwise the pre-fetched length byte is
                        // given back below.
                        if (incomeLen == V3_XIAOAI_RESPONSE_VENDOR_LENGTH && buffer.remaining() >= incomeLen) {
                            byte[] v3VendorContent = new byte[incomeLen];
                            buffer.get(v3VendorContent, 0, v3VendorContent.length);
                            // The response must have type 0xFF, byte 3 of at least 8 and byte 4
                            // equal to 3; if not, its 13 bytes are still consumed and only the
                            // fields from the advertisement stay set.
                            if (v3VendorContent[0] == (byte) 0xFF && v3VendorContent[3] >= 8 && v3VendorContent[4] == 3) {
                                message.setVersionNum(v3VendorContent[5]);
                                message.setVendorID(CHexConver.bytesToInt(v3VendorContent[1], v3VendorContent[2]));
                                message.setProductID(CHexConver.bytesToInt(v3VendorContent[6], v3VendorContent[7]));
                                // Bits 3 to 6 of byte 12 give the color; for example 0x2C masks to
                                // 0x28 and shifts to 5, while bit 7 of the same byte is the bonded
                                // flag.
                                message.setColor((v3VendorContent[12] & DEVICE_COLOR_MASK) >> 3);
                                // The version number decides how bytes 8 to 11 are read: as the
                                // phone virtual address for 1 and as the device virtual address
                                // for 2, and any other value makes the whole packet invalid.
                                if (message.getVersionNum() == 1) {
                                    byte[] phoneVirtualAddressBuff = new byte[HOST_VIRTUAL_ADDRESS_LENGTH];
                                    System.arraycopy(v3VendorContent, 8, phoneVirtualAddressBuff, 0, HOST_VIRTUAL_ADDRESS_LENGTH);
                                    message.setPhoneVirtualAddress(phoneVirtualAddressBuff);
                                    message.setPairedFlag((v3VendorContent[12] & DEVICE_BONDED_WITH_PHONE_MASK) > 0 ? 1 : 0);
                                } else if (message.getVersionNum() == 2) {
                                    byte[] deviceVirtualAddressBuff = new byte[DEVICE_VIRTUAL_ADDRESS_LENGTH];
                                    System.arraycopy(v3VendorContent, 8, deviceVirtualAddressBuff, 0, DEVICE_VIRTUAL_ADDRESS_LENGTH);
                                    message.seteDeviceVirtualAddress(deviceVirtualAddressBuff);
                                    message.setPairedFlag((v3VendorContent[12] & DEVICE_BONDED_WITH_PHONE_MASK) > 0 ? 1 : 0);
                                } else {
                                    XLog.e(TAG, "Invalid version:" + message.getVersionNum());
                                    return false;
                                }
                            }
                        } else {
                            // 不是v3应答数据，退回已读取的长度字节
                            buffer.position(buffer.position() - 1);
                        }
                        // A v3 advertisement counts as valid even without a usable response
                        // structure.
                        result = true;
                        break;
                    } else {
                        // normal format for full adv
                        if (buffer.remaining() < 2) {
                            break;
                        }
                        // Any manufacturer structure of another length must start with this
                        // two-byte value, or the whole packet is rejected.
                        int xiaomiVendorFlag = CHexConver.bytesToInt(buffer.get(), buffer.get());
                        if (0x8F03 != xiaomiVendorFlag) {
                            return false;
                        }
                        // The structure length counts the type byte and the two bytes just read,
                        // so structLen - 3 bytes remain; wrap with an offset gives a view starting
                        // at the current position, and the outer position is advanced by hand
                        // because the view does not move it.
                        int v1Len = Math.max(structLen - 3, 0);
                        result = parseV1ScanMsg(ByteBuffer.wrap(advBytes, buffer.position(), v1Len), message);
                        buffer.position(buffer.position() + v1Len);
                    }
                    break;
                case 0x09:
                case 0x08:
                    // A positive length byte is at most 127, so the (byte) cast keeps the size
                    // unchanged; the name is decoded with the platform default charset.
                    byte[] nameBuff = new byte[(byte) (structLen - 1)];
                    buffer.get(nameBuff);
                    message.setDeviceName(new String(nameBuff));
                    break;
                case 0x01:
                    // Only one flags byte is read, which matches the usual flags structure of
                    // length 2.
                    byte[] flagsBuff = new byte[1];
                    buffer.get(flagsBuff);
                    message.setFlags(CHexConver.byteToInt(flagsBuff[0]));
                    break;
                case 0x16:
                    // The service data after the type byte goes to parseXiaomiFastConnectAdv;
                    // result becomes true if it was true already or this parse succeeds, so a
                    // later failing 0x16 structure does not clear an earlier success.
                    byte[] fastConnectAdvBuf = new byte[(byte) (structLen - 1)];
                    buffer.get(fastConnectAdvBuf);
                    isFastConnectAdv = parseXiaomiFastConnectAdv(fastConnectAdvBuf, message);
                    if (!result && !isFastConnectAdv) {
                        result = false;
                    } else {
                        result = true;
                    }
                    break;
                default:
                    // Unknown types are skipped by their data length; a structure of length 1 has
                    // no data, so only its type byte is consumed and a warning is logged.
                    byte fieldLen = (byte) (structLen - 1);
                    if (fieldLen > 0) {
                        buffer.position(buffer.position() + fieldLen);
                    } else {
                        XLog.w(TAG, "Invalid adv format");
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * 根据广播域的类型解析广播内容
     *
     * @param buffer  广播内容
     * @param message 输出
     * @return 是否有效的广播域
     */
    private static boolean parseV1ScanMsg(ByteBuffer buffer, BleScanMessage message) {
        // The identifier must be present in full, so fewer than nine remaining bytes means no v1
        // data.
        byte[] txtBuff = new byte[V1_XIAOAI_ADV_FILTER_FIELD_LENGTH];
        if (buffer.remaining() < txtBuff.length) {
            return false;
        }
        buffer.get(txtBuff, 0, txtBuff.length);
        if (Arrays.equals(V1_XIAOAI_ADV_FILTER_IDENTIFY, txtBuff)) {
            // Everything after the identifier is copied into a fresh buffer starting at position
            // 0, so parseVendorData works on its own indices; nine bytes with nothing after them
            // give an empty buffer, which parseVendorData reports as valid.
            byte[] vendorBuff = new byte[buffer.remaining()];
            buffer.get(vendorBuff, 0, vendorBuff.length);
            return parseVendorData(ByteBuffer.wrap(vendorBuff), message);
        }
        // 未识别的广播域
        return false;
    }

    /**
     * 根据广播域的Length-Type-Value格式，解析厂商的广播域
     *
     * @param buffer  需要解析的广播内容
     * @param message 保存广播信息的对象
     * @return 解析结果，true表示解析成功，否则解析失败
     */
    private static boolean parseVendorData(ByteBuffer buffer, BleScanMessage message) {
        if (buffer == null) {
            return false;
        }
        // Walks nested length-type-value fields until two or fewer bytes remain; a bad length only
        // stops the walk and still returns true, while a wrong size for a known type returns
        // false.
        while (buffer.remaining() > 2) {
            int remain = buffer.remaining();
            // The cap of 31 bounds any field length; with 10 bytes left including the length byte,
            // the length may be at most 9, which is the type byte plus 8 data bytes and fits
            // exactly.
            int fieldLen = remain > 31 ? 31 : remain;
            byte length = buffer.get();
            if (length == 0 || length >= fieldLen) {
                break;
            }
            int type = buffer.get();
            byte dataLen = (byte) (length - 1);
            switch (type) {
                // Each known type has a fixed data size that is checked before reading: 4 address
                // bytes for type 2, 1 flag byte for type 1, 4 ID bytes for type 3 and 7 bytes for
                // type 0.
                case 2: // phone virtual address
                    if (dataLen != HOST_VIRTUAL_ADDRESS_LENGTH) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS length.");
                        return false;
                    }
                    byte[] phoneVirtualAddressBuff = new byte[dataLen];
                    buffer.get(phoneVirtualAddressBuff, 0, phoneVirtualAddressBuff.length);
                    message.setPhoneVirtualAddress(phoneVirtualAddressBuff);
                    break;
                case 1: // paired flag
                    if (dataLen != 1) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_PAIRED length.");
                        return false;
                    }
                    // 解析PAIR标志
                    byte paired = buffer.get();
                    message.setPairedFlag(paired);
                    break;
                case 3: // vendor id and product id
                    if (dataLen != 4) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_VID_AND_PID length.");
                        // A wrong size for the ID field is skipped rather than rejected, so later
                        // fields are still read.
                        buffer.position(buffer.position() + Math.max(dataLen, 0));
                        break;
                    }
                    message.setVendorID(CHexConver.bytesToInt(buffer.get(), buffer.get()));
                    message.setProductID(CHexConver.bytesToInt(buffer.get(), buffer.get()));
                    break;
                case 0: // content, skipped
                    if (dataLen != 7) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_CONTENT length.");
                        return false;
                    }
                    byte[] flagsBuff = new byte[dataLen];
                    // These seven bytes are read only to move past them; their content is not
                    // stored.
                    buffer.get(flagsBuff, 0, flagsBuff.length);
                    break;
                default:
                    if (dataLen > 0) {
                        int start = buffer.position();
                        int end = start + dataLen;
                        XLog.w(TAG, "old position : " + start + " ,length : " + dataLen + " ,buffer limit : " + buffer.limit());
                        // Unknown fields are skipped only when they end inside the buffer; a field
                        // running past the end, or one with no data, makes the whole vendor data
                        // invalid.
                        if (end <= buffer.limit()) {
                            buffer.position(end);
                        } else {
                            XLog.w(TAG, "Invalid length, type " + Integer.toHexString(type));
                            return false;
                        }
                    } else {
                        XLog.w(TAG, "Invalid adv format type " + Integer.toHexString(type));
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 解析快连广播
     *
     * @param advBytes 广播条目
     */
    public static boolean parseXiaomiFastConnectAdv(byte[] advBytes, BleScanMessage message) {
        // An empty record, or no message to fill, gives false without calling the parser, which
        // keeps parseBleScanMsg's fast-connect flag false for this structure.
        if (advBytes == null || advBytes.length <= 0) {
            return false;
        }
        if (message == null) {
            return false;
        }
        return AdvRecordParser.parse(message, advBytes);
    }
}
