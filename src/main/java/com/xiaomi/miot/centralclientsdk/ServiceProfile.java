package com.xiaomi.miot.centralclientsdk;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The "profile" attribute that a central service publishes with its mDNS record: which kind of
 * service it is, whether it runs on the local device, a short profile id and the device id.
 * Bytes: type (1), flags (1, bit 0 = local device), id length (1), the id, then the device id in
 * UTF-8 up to the end.
 */
public final class ServiceProfile {

    public enum ProfileType {
        UNKNOWN,
        CENTRAL
    }

    public final ProfileType profileType;
    public final boolean localDevice;
    public final byte[] profileId;
    public final String deviceId;

    public ServiceProfile(byte[] bytes) {
        if (bytes == null || bytes.length < 3) {
            throw new IllegalArgumentException("profile too short");
        }
        int type = bytes[0] & 0xFF;
        profileType = type == ProfileType.CENTRAL.ordinal() ? ProfileType.CENTRAL : ProfileType.UNKNOWN;
        localDevice = (bytes[1] & 0x01) != 0;
        int idLength = bytes[2] & 0xFF;
        if (bytes.length < 3 + idLength) {
            throw new IllegalArgumentException("profile id truncated");
        }
        profileId = Arrays.copyOfRange(bytes, 3, 3 + idLength);
        deviceId = new String(bytes, 3 + idLength, bytes.length - 3 - idLength, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "ServiceProfile{type=" + profileType + ", local=" + localDevice
                + ", idLength=" + profileId.length + ", deviceId=" + deviceId + "}";
    }
}
