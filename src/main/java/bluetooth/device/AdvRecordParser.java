/*
 * Decodes a fixed-layout BLE service-data payload into a BleScanMessage and returns whether it
 * matched. parse guards against null input and turns any exception thrown while decoding into
 * false. parseServiceUuid16Bit walks the bytes in order, deriving each position from the one
 * before. It checks a 16-bit UUID and a type byte, then fills vendor, product, status flags,
 * account key, TX power, battery and count, then an optional trailing PID and VID. The message is
 * filled in place as parsing goes, so a false result can leave some fields already set.
 */
package bluetooth.device;

import com.xiaomi.aivsbluetoothsdk.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.ScanRecordUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class AdvRecordParser {
    public static final String TAG = "MiFastConnectAdv";
    public static final int VERSION_TYPE = 1;
    public static final int PAYLOAD_LENGTH = 19;

    /**
     * Decoding always starts at offset 0 and uses the whole array as its length.
     */
    public static boolean parse(BleScanMessage message, byte[] data) {
        boolean parsed = false;
        if (data == null) {
            return false;
        }
        try {
            parsed = parseServiceUuid16Bit(message, data, data.length, 0);
        } catch (Exception e) {
            XLog.e(TAG, "unable to parse scan record, exception:" + e + ", data:" + CHexConver.byte2HexStr(data, data.length));
        }
        return parsed;
    }

    public static boolean parseServiceUuid16Bit(BleScanMessage bleScanMessage, byte[] data, int length, int offset) {
        byte[] pidBytes;
        byte[] vidBytes;
        String hexData = CHexConver.byte2HexStr(data, data.length);
        // Requires 18 bytes, which covers every fixed field through count at offset+17 when offset
        // is 0. The check uses length alone, not length minus offset.
        if (length < PAYLOAD_LENGTH - 1) {
            XLog.e(TAG, "parseServiceUuid16Bit: invalid length:" + length + ", data:" + hexData);
            return false;
        }
        // Each position is computed one step ahead of its use. With offset 0 the layout is UUID
        // 0-1, type 2, vendor 3, product 4-5, flags 6, paired 7, account key 8-12, TX power 13,
        // right, left and box battery 14-16, count 17, PID 18-19 and VID 20-21.
        int uuidHighPos = offset + 1;
        byte[] uuidBytes = ScanRecordUtil.extractBytes(data, offset, 2);
        int typePos = uuidHighPos + 1;
        // The second byte is passed to bytesToInt first, and the product, PID and VID fields below
        // use the same argument order.
        int uuid = CHexConver.bytesToInt(uuidBytes[1], uuidBytes[0]);
        // Any other UUID rejects the record before any field of the message is set.
        if (uuid != 64813) {
            XLog.e(TAG, "parseServiceUuid16Bit: invalid UUID:" + Integer.toHexString(uuid) + ", data:" + hexData);
            return false;
        }
        bleScanMessage.setServiceUuid(uuidBytes);
        int vendorPos = typePos + 1;
        int type = CHexConver.byteToInt(ScanRecordUtil.extractBytes(data, typePos, 1)[0]);
        // A wrong type returns false after the service UUID has already been stored in the
        // message.
        if (type != 1) {
            XLog.e(TAG, "parseServiceUuid16Bit: invalid type:" + Integer.toHexString(type) + ", data:" + hexData);
            return false;
        }
        bleScanMessage.setType(type);
        int productPos = vendorPos + 1;
        int vendorId = CHexConver.byteToInt(ScanRecordUtil.extractBytes(data, vendorPos, 1)[0]);
        // The vendor byte is stored as both vendor and major id; a trailing VID later replaces
        // only the vendor id.
        bleScanMessage.setVendorID(vendorId);
        bleScanMessage.setMajorId(vendorId);
        int productHighPos = productPos + 1;
        byte[] productBytes = ScanRecordUtil.extractBytes(data, productPos, 2);
        int flagsPos = productHighPos + 1;
        int productId = CHexConver.bytesToInt(productBytes[1], productBytes[0]);
        // The product id likewise doubles as the minor id, and a trailing PID replaces only the
        // product id.
        bleScanMessage.setProductID(productId);
        bleScanMessage.setMinorId(productId);
        int pairedPos = flagsPos + 1;
        // One status bit per TWS state, highest bit first
        byte bTemp = ScanRecordUtil.extractBytes(data, flagsPos, 1)[0];
        // The mask promotes the signed byte to int and keeps its low eight bits. A flags byte of
        // 168, stored as -88, matches 128, 32 and 8: connectible 1, master-to-slave connected 1,
        // EDR connected true, and all other flags 0.
        if ((bTemp & 128) > 0) {
            bleScanMessage.setTwsConnectible(1);
        } else {
            bleScanMessage.setTwsConnectible(0);
        }
        if ((bTemp & 64) > 0) {
            bleScanMessage.setTwsDiscoverable(1);
        } else {
            bleScanMessage.setTwsDiscoverable(0);
        }
        if ((bTemp & 32) > 0) {
            bleScanMessage.setTwsMaster2SlaveConnected(1);
        } else {
            bleScanMessage.setTwsMaster2SlaveConnected(0);
        }
        if ((bTemp & 16) > 0) {
            bleScanMessage.setTwsEdrPaired(1);
        } else {
            bleScanMessage.setTwsEdrPaired(0);
        }
        // Unlike its neighbouring flags, this bit is stored as a boolean, not as 0 or 1.
        bleScanMessage.setEdrConnected((bTemp & 8) > 0);

        if ((bTemp & 4) >0) {
            bleScanMessage.setTwsOutOfBox(1);
        } else {
            bleScanMessage.setTwsOutOfBox(0);
        }
        if ((bTemp & 2) >0) {
            bleScanMessage.setTwsBoxStatus(1);
        } else {
            bleScanMessage.setTwsBoxStatus(0);
        }
        if ((bTemp & 1) >0) {
            bleScanMessage.setTwsLeftOrRightEar(1);
        } else {
            bleScanMessage.setTwsLeftOrRightEar(0);
        }
        int accountKeyPos = pairedPos + 1;
        byte pairedByte = ScanRecordUtil.extractBytes(data, pairedPos, 1)[0];
        // Only bit 2 of the paired byte is read; its other bits are ignored.
        if ((pairedByte & 2) >0) {
            bleScanMessage.setPairedFlag(1);
        } else {
            bleScanMessage.setPairedFlag(0);
        }
        // The account key takes five bytes, so TX power sits five positions further on.
        byte[] accountKey = ScanRecordUtil.extractBytes(data, accountKeyPos, 5);
        int txPowerPos = accountKeyPos + 5;
        bleScanMessage.setAccountKey(accountKey);
        bleScanMessage.setTxPower(CHexConver.byteToInt(ScanRecordUtil.extractBytes(data, txPowerPos, 1)[0]));
        int rightBatteryPos = txPowerPos + 1;
        bleScanMessage.setRightBatteryInfo(CHexConver.byteToInt(ScanRecordUtil.extractBytes(data, rightBatteryPos, 1)[0]));
        int leftBatteryPos = rightBatteryPos + 1;
        bleScanMessage.setLeftBatteryInfo(CHexConver.byteToInt(ScanRecordUtil.extractBytes(data, leftBatteryPos, 1)[0]));
        int boxBatteryPos = leftBatteryPos + 1;
        bleScanMessage.setBoxBatteryInfo(CHexConver.byteToInt(ScanRecordUtil.extractBytes(data, boxBatteryPos, 1)[0]));
        int countPos = boxBatteryPos + 1;
        bleScanMessage.setCount(CHexConver.byteToInt(ScanRecordUtil.extractBytes(data, countPos, 1)[0]));
        int pidPos = countPos + 1;
        // Optional trailing PID and VID, two bytes each
        if (length - pidPos >= 4) {
            pidBytes = ScanRecordUtil.extractBytes(data, pidPos, 2);
            int vidPos = pidPos + 2;
            int pid = CHexConver.bytesToInt(pidBytes[1], pidBytes[0]);
            bleScanMessage.setProductID(pid);
            vidBytes = ScanRecordUtil.extractBytes(data, vidPos, 2);
            int vid = CHexConver.bytesToInt(vidBytes[1], vidBytes[0]);
            bleScanMessage.setVendorID(vid);
            XLog.i(TAG, "parseServiceUuid16Bit.PID:" + Integer.toHexString(pid) + ", VID:" + Integer.toHexString(vid));
        } else {
            XLog.i(TAG, "parseServiceUuid16Bit no pid&&vid data");
        }
        // Every record accepted here is tagged version 3, whether or not the trailing ids were
        // present.
        bleScanMessage.setVersionNum(3);
        return true;
    }
}
