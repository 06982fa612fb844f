/*
 * Wraps an X509StreamParserSpi engine with its provider and hands StreamParser reads straight to
 * that engine. The factories find an implementation of the "X509StreamParser" service by type, but
 * unlike X509Store they give the engine no input. init or initBytes passes the stream to the
 * engine, and read and readAll then delegate to it.
 */
package x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.Collection;

import org.bouncycastle.x509.NoSuchParserException;
import org.bouncycastle.x509.util.StreamParser;
import org.bouncycastle.x509.util.StreamParsingException;

public class X509StreamParser implements StreamParser {
    public Provider provider;
    public X509StreamParserSpi parserSpi;

    public X509StreamParser(Provider provider, X509StreamParserSpi x509StreamParserSpi) {
        this.provider = provider;
        this.parserSpi = x509StreamParserSpi;
    }

    public static X509StreamParser createParser(ImplementationLookup.Implementation implementation) {
        // The cast is unchecked, as in X509Store.createStore, so an engine of another type throws
        // ClassCastException.
        X509StreamParserSpi x509StreamParserSpi = (X509StreamParserSpi) implementation.getEngine();
        return new X509StreamParser(implementation.getProvider(), x509StreamParserSpi);
    }

    /**
     * Only the lookup failure's message is kept in NoSuchParserException; the cause itself is
     * not passed on.
     */
    public static X509StreamParser getInstance(String type) throws NoSuchParserException {
        try {
            return createParser(ImplementationLookup.getImplementation("X509StreamParser", type));
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchParserException(e.getMessage());
        }
    }

    /**
     * An unknown provider name throws NoSuchProviderException unchanged instead of
     * NoSuchParserException.
     */
    public static X509StreamParser getInstanceByProviderName(String type, String providerName) throws NoSuchParserException, NoSuchProviderException {
        return getInstanceByProvider(type, ImplementationLookup.getProvider(providerName));
    }

    /**
     * Searches only the given provider; a lookup failure becomes NoSuchParserException with its
     * message.
     */
    public static X509StreamParser getInstanceByProvider(String type, Provider provider) throws NoSuchParserException {
        try {
            return createParser(ImplementationLookup.getProviderImplementation("X509StreamParser", type, provider));
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchParserException(e.getMessage());
        }
    }

    /**
     * Returns whatever single object the engine reads next; readAll returns what the engine
     * collects.
     */
    @Override
    public Object read() throws StreamParsingException {
        return this.parserSpi.readObject();
    }

    @Override
    public Collection readAll() throws StreamParsingException {
        return this.parserSpi.readAll();
    }

    public Provider getProvider() {
        return this.provider;
    }

    public void init(InputStream inputStream) {
        this.parserSpi.init(inputStream);
    }

    /**
     * Wraps the array in a ByteArrayInputStream, which reads from the array itself without copying
     * it; a null array throws NullPointerException there.
     */
    public void initBytes(byte[] bytes) {
        this.parserSpi.init(new ByteArrayInputStream(bytes));
    }
}
