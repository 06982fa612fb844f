package x509;

import java.io.InputStream;
import java.util.Collection;

/**
 * init receives the input before readObject or readAll is called.
 */
public abstract class X509StreamParserSpi {
    public abstract void init(InputStream inputStream);

    public abstract Object readObject() throws wa0.c_2;

    public abstract Collection readAll() throws wa0.c_2;
}
