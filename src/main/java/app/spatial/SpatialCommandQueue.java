/*
 * Collects entries for a FirstTypeMessage in the order they are sent, each a SEQUENCE of an object
 * identifier alone, with an INTEGER, or with any encodable value.
 */
package app.spatial;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

public class SpatialCommandQueue {
    public ASN1EncodableVector mQueue = new ASN1EncodableVector();

    public void send(ASN1ObjectIdentifier first) {
        mQueue.add(new DERSequence(first));
    }

    public void sendWithInt(ASN1ObjectIdentifier first, int value) {
        ASN1EncodableVector values = new ASN1EncodableVector(2);
        values.add(first);
        values.add(new ASN1Integer(value));
        mQueue.add(new DERSequence(values));
    }

    public void sendWithValue(ASN1ObjectIdentifier first, ASN1Encodable value) {
        ASN1EncodableVector values = new ASN1EncodableVector(2);
        values.add(first);
        values.add(value);
        mQueue.add(new DERSequence(values));
    }

    /**
     * Returns the live vector rather than a copy, so later sends still add to it.
     */
    public ASN1EncodableVector getQueue() {
        return mQueue;
    }
}
