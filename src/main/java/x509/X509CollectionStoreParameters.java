/*
 * Store parameters that wrap a non-null collection for whichever X509StoreSpi they are passed to.
 */
package x509;

import java.util.ArrayList;
import java.util.Collection;

public class X509CollectionStoreParameters implements X509StoreParameters {
    public Collection collection;

    public X509CollectionStoreParameters(Collection collection) {
        if (collection == null) {
            throw new NullPointerException("collection cannot be null");
        }
        this.collection = collection;
    }

    public Collection getCollection() {
        // Each call returns a new ArrayList copy, so changes to the result do not reach the
        // wrapped collection.
        return new ArrayList(this.collection);
    }

    public Object clone() {
        // The clone shares the same collection object rather than copying it.
        return new X509CollectionStoreParameters(this.collection);
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("X509CollectionStoreParameters: [\n");
        stringBuffer.append("  collection: " + this.collection + "\n");
        stringBuffer.append("]");
        return stringBuffer.toString();
    }
}
