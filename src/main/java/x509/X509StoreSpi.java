package x509;

import java.util.Collection;

/**
 * X509Store.createStore calls engineInit before it returns the store.
 */
public abstract class X509StoreSpi {
    public abstract void engineInit(X509StoreParameters x509StoreParameters);

    public abstract Collection getMatches(pa0.o_2 selector);
}
