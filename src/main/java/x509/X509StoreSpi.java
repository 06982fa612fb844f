/*
 * Engine contract behind X509Store: engineInit receives the parameters first, then getMatches
 * answers queries.
 */
package x509;

import java.util.Collection;

import org.bouncycastle.util.Selector;

public abstract class X509StoreSpi {
    public abstract void engineInit(X509StoreParameters x509StoreParameters);

    public abstract Collection getMatches(Selector selector);
}
