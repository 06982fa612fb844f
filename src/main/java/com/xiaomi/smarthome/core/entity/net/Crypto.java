package com.xiaomi.smarthome.core.entity.net;

/**
 * How a smart-home request is protected on the way: RC4 and AES are the SDK's own encrypted
 * channels, HTTPS plain TLS, NONE no protection. RequestScheduler picks the network manager by it.
 */
public enum Crypto {
    RC4,
    NONE,
    AES,
    HTTPS
}
