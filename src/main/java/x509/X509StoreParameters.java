/*
 * Marker interface with no members, typing the parameters passed to engineInit.
 */
package x509;

public interface X509StoreParameters {
}
