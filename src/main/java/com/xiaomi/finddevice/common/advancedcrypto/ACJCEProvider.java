/*
 * Registers this package's engines under provider name AC, mapping each algorithm name to a class
 * name that the JCA instantiates by reflection when that algorithm is requested.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import java.security.Provider;

public class ACJCEProvider extends Provider {
    public ACJCEProvider() {
        super("AC", 1.0, "Native Advanced Crypto");

        put("KeyFactory.ACAsym", ACAsymKeyFactory.class.getName());
        put("KeyFactory.EC", ACECCKeyFactory.class.getName());
        put("KeyFactory.DSA", ACDSAKeyFactory.class.getName());
        put("Signature.sha256withECDSA", ACSha256withECDSASignature.class.getName());
        put("Signature.DSA", ACDSASignature.class.getName());
    }
}
