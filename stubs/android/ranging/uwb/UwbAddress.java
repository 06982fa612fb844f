// android.ranging.uwb.UwbAddress.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging.uwb;

import java.util.Arrays;

public final class UwbAddress {
    public static final int SHORT_ADDRESS_BYTE_LENGTH = 2;
    public static final int EXTENDED_ADDRESS_BYTE_LENGTH = 8;

    private final byte[] mBytes;

    private UwbAddress(byte[] bytes) {
        mBytes = bytes;
    }

    public static UwbAddress fromBytes(byte[] address) {
        if (address == null || (address.length != SHORT_ADDRESS_BYTE_LENGTH && address.length != EXTENDED_ADDRESS_BYTE_LENGTH)) {
            throw new IllegalArgumentException("Invalid UWB address length");
        }
        return new UwbAddress(address.clone());
    }

    public byte[] getAddressBytes() {
        return mBytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UwbAddress && Arrays.equals(mBytes, ((UwbAddress) o).mBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }
}
