package x509;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

/**
 * Finds the implementation class a security provider registers for "baseName.algorithm" (for
 * example "X509Store.CERTIFICATE/COLLECTION") and instantiates it. Aliases
 * ("Alg.Alias.baseName.algorithm") are followed.
 */
public final class ImplementationLookup {
    private ImplementationLookup() {
    }

    /**
     * An instantiated engine and the provider it came from.
     */
    public static final class Implementation {
        public final Object engine;
        public final Provider provider;

        public Implementation(Object engine, Provider provider) {
            this.engine = engine;
            this.provider = provider;
        }

        public Object getEngine() {
            return engine;
        }

        public Provider getProvider() {
            return provider;
        }
    }

    /**
     * The first installed provider that registers the algorithm.
     */
    public static Implementation getImplementation(String baseName, String algorithm) throws NoSuchAlgorithmException {
        for (Provider provider : Security.getProviders()) {
            try {
                return getProviderImplementation(baseName, algorithm, provider);
            } catch (NoSuchAlgorithmException e) {
                // try the next provider
            }
        }
        throw new NoSuchAlgorithmException("cannot find implementation " + algorithm);
    }

    public static Implementation getProviderImplementation(String baseName, String algorithm, Provider provider) throws NoSuchAlgorithmException {
        String name = algorithm.toUpperCase();
        String alias;
        while ((alias = provider.getProperty("Alg.Alias." + baseName + "." + name)) != null) {
            name = alias;
        }
        String className = provider.getProperty(baseName + "." + name);
        if (className == null) {
            throw new NoSuchAlgorithmException("cannot find implementation " + name + " for provider " + provider.getName());
        }
        try {
            ClassLoader loader = provider.getClass().getClassLoader();
            Class<?> cls = loader != null ? loader.loadClass(className) : Class.forName(className);
            return new Implementation(cls.getDeclaredConstructor().newInstance(), provider);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("algorithm " + name + " in provider " + provider.getName()
                    + " but no class \"" + className + "\" found!");
        } catch (Exception e) {
            throw new IllegalStateException("algorithm " + name + " in provider " + provider.getName()
                    + " but class \"" + className + "\" inaccessible!");
        }
    }

    public static Provider getProvider(String name) throws NoSuchProviderException {
        Provider provider = Security.getProvider(name);
        if (provider == null) {
            throw new NoSuchProviderException("Provider " + name + " not found");
        }
        return provider;
    }
}
