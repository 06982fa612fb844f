/*
 * Shared static protocol values: byte prefixes, lengths, a flag, key material and tables built at
 * class load, and a map from LEFT and RIGHT to long values. Static fields and the static block run
 * in textual order. So the tables exist before the block runs, and encodedPrivateKey and
 * encodedPublicKey are built after it.
 */
package wearable.protocol;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import app.device.HexUtil;

public class ProtocolConstants {
    public static final byte[] prefixA = {(byte) 0xE0, 0x01};
    public static final byte[] prefixB = {(byte) 0xE8, 0x01};
    public static final byte[] prefixD = {0x00, 0x01};
    public static final int lengthF = 15;
    public static final int lengthE = 14;

    /**
     * getBytes() uses the platform default charset.
     */
    public static byte[] secretKeyA = "YOUR_SECRET_KEYA".getBytes();
    public static byte[] secretKeyB = "YOUR_SECRET_KEYB".getBytes();

    public static byte[] tableOne = HexUtil.hexToBytes("0001234501234300000111110000000007777799000000444400000077777700");
    public static byte[] tableTwo = HexUtil.hexToBytes("0000000005678900000111110000000000044440000000444400000000111100");
    public static byte[] tableThree = HexUtil.hexToBytes("1235789005678900786543323345566778888888888888000000000001111111");
    public static byte[] tableFour = HexUtil.hexToBytes("1009999988888234560000012345678900000000004637475768111111111111");

    public static long leftId = 667182555L;
    public static long rightId = 667182556L;

    public static final int flagC = 0x2;

    public static Map<Region, Long> deviceTimestamps = new HashMap();

    static {
        // Registers the BouncyCastle provider under the name "BC", so later JCA lookups by that
        // name resolve. The null check keeps it from being added twice.
        if (Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
        // Only LEFT and RIGHT get entries, so a lookup for ALL or BOX returns null.
        deviceTimestamps.put(Region.LEFT, leftId);
        deviceTimestamps.put(Region.RIGHT, rightId);
    }


    public static byte[] encodedPrivateKey = HexUtil.hexToBytes("YOUR_PRIVATE_KEY_HEX");
    public static byte[] encodedPublicKey = HexUtil.hexToBytes("022585f90af854a795b983fec92cd3fcc404108b86b5792797e1c0dfe5ca8bb86e");
}
