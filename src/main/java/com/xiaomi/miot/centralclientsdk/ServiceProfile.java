package com.xiaomi.miot.centralclientsdk;

/**
 * The "profile" attribute that a central service publishes with its mDNS record: which kind of
 * service it is, whether it runs on the local device, a short profile id and the device id. The
 * tree does not hold the byte layout of the attribute, so no profile is read: the constructor
 * refuses every attribute, and CentralServiceDiscovery.verifyProfile finds no service.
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
        throw new IllegalArgumentException("profile layout unknown");
    }
}
