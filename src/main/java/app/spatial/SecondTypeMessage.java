/*
 * Builds a SECOND_TYPE attribute whose single value is an implicitly tagged choice: tag 0 for an
 * issuer and serial number, tag 1 for a recipient key identifier and tag 2 for an octet string.
 */
package app.spatial;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERTaggedObject;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.RecipientKeyIdentifier;
import org.bouncycastle.asn1.cms.Attribute;

public class SecondTypeMessage extends Attribute {

    public SecondTypeMessage(IssuerAndSerialNumber value) {
        super(SpatialTypes.SECOND_TYPE, new DERSet(new DERTaggedObject(false, 0, value)));
    }

    public SecondTypeMessage(RecipientKeyIdentifier value) {
        super(SpatialTypes.SECOND_TYPE, new DERSet(new DERTaggedObject(false, 1, value)));
    }

    public SecondTypeMessage(ASN1OctetString value) {
        super(SpatialTypes.SECOND_TYPE, new DERSet(new DERTaggedObject(false, 2, value)));
    }
}
