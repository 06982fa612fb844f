/*
 * Maps the two message types to the standard S/MIME capabilities and encryption key preference
 * attribute identifiers.
 */
package app.spatial;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SpatialTypes {
    ASN1ObjectIdentifier FIRST_TYPE = PKCSObjectIdentifiers.pkcs_9_at_smimeCapabilities;

    ASN1ObjectIdentifier SECOND_TYPE = PKCSObjectIdentifiers.id_aa_encrypKeyPref;
}
