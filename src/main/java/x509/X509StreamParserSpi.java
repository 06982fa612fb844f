/*
 * Engine contract behind X509StreamParser: init takes the input stream, then readObject returns
 * one parsed object and readAll returns a collection.
 */
package x509;

import java.io.InputStream;
import java.util.Collection;

import org.bouncycastle.x509.util.StreamParsingException;

public abstract class X509StreamParserSpi {
    public abstract void init(InputStream inputStream);

    public abstract Object readObject() throws StreamParsingException;

    public abstract Collection readAll() throws StreamParsingException;
}
