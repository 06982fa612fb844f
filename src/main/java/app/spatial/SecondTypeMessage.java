package app.spatial;

import encoding.EncodableSet;
import encoding.OctetString;
import encoding.TaggedValue;

import attributes.IssuerSerial;
import attributes.RecipientKeyId;
import attributes.TypedAttribute;

/**
 * Builds one of three alternatives, told apart by implicit context tags 0, 1 and 2.
 */
public class SecondTypeMessage extends TypedAttribute {

    public SecondTypeMessage(IssuerSerial value) {
        // Tag 0 marks the issuer-and-serial form; decoders pick the type by this tag number, so
        // the numbers must not change.
        super(SpatialTypes.SECOND_TYPE, new EncodableSet(new TaggedValue(false, 0, value)));
    }

    public SecondTypeMessage(RecipientKeyId value) {
        super(SpatialTypes.SECOND_TYPE, new EncodableSet(new TaggedValue(false, 1, value)));
    }

    public SecondTypeMessage(OctetString value) {
        super(SpatialTypes.SECOND_TYPE, new EncodableSet(new TaggedValue(false, 2, value)));
    }
}
