/*
 * Wraps an X509StoreSpi engine together with the provider that supplied it, and answers Store
 * queries by passing the selector straight to that engine. Each factory finds an implementation of
 * the "X509Store" service by type. createStore initialises the engine with the given parameters
 * before wrapping it, so every store is ready when returned.
 */
package x509;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.Collection;

import org.bouncycastle.util.Selector;
import org.bouncycastle.util.Store;
import org.bouncycastle.x509.NoSuchStoreException;

public class X509Store implements Store {
    public Provider provider;
    public X509StoreSpi storeSpi;

    public X509Store(Provider provider, X509StoreSpi x509StoreSpi) {
        this.provider = provider;
        this.storeSpi = x509StoreSpi;
    }

    public static X509Store createStore(ImplementationLookup.Implementation implementation, X509StoreParameters x509StoreParameters) {
        // The engine is cast without a check, so an engine of another type throws
        // ClassCastException.
        X509StoreSpi x509StoreSpi = (X509StoreSpi) implementation.getEngine();
        x509StoreSpi.engineInit(x509StoreParameters);
        return new X509Store(implementation.getProvider(), x509StoreSpi);
    }

    /**
     * Only the lookup failure's message is kept in NoSuchStoreException; the cause itself is not
     * passed on.
     */
    public static X509Store getInstanceByName(String type, X509StoreParameters x509StoreParameters) throws NoSuchStoreException {
        try {
            return createStore(ImplementationLookup.getImplementation("X509Store", type), x509StoreParameters);
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchStoreException(e.getMessage());
        }
    }

    /**
     * An unknown provider name throws NoSuchProviderException unchanged instead of
     * NoSuchStoreException.
     */
    public static X509Store getInstanceByProviderName(String type, X509StoreParameters x509StoreParameters, String providerName) throws NoSuchStoreException, NoSuchProviderException {
        return getInstanceByProvider(type, x509StoreParameters, ImplementationLookup.getProvider(providerName));
    }

    /**
     * Looks up the type only in the given provider; a lookup failure becomes NoSuchStoreException
     * with the same message.
     */
    public static X509Store getInstanceByProvider(String type, X509StoreParameters x509StoreParameters, Provider provider) throws NoSuchStoreException {
        try {
            return createStore(ImplementationLookup.getProviderImplementation("X509Store", type, provider), x509StoreParameters);
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchStoreException(e.getMessage());
        }
    }

    /**
     * Matching is left entirely to the engine, and the returned collection is whatever the engine
     * gives.
     */
    @Override
    public Collection getMatches(Selector selector) {
        return this.storeSpi.getMatches(selector);
    }

    public Provider getProvider() {
        return this.provider;
    }
}
