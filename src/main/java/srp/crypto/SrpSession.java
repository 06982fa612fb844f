package srp.crypto;

import java.math.BigInteger;

import params.SrpParams;

import org.bouncycastle.crypto.Digest;

/**
 * Holds N, g and the digest. Call configure or configureFrom before computeSharedSecret, or the
 * null fields throw there.
 */
public class SrpSession {
    public Digest digest;
    public BigInteger generator;
    public BigInteger modulus;

    /**
     * Configure basic SRP values.
     *
     * @param N      Modulus prime value
     * @param g      Value of generator.
     * @param digest The digest.
     */
    public void configure(BigInteger N, BigInteger g, Digest digest) {
        this.modulus = N;
        this.generator = g;
        this.digest = digest;
    }

    /**
     * Configure basic SRP values.
     *
     * @param def    The set of parameters.
     * @param digest The digest.
     */
    public void configureFrom(SrpParams def, Digest digest) {
        this.modulus = def.getModulus();
        this.generator = def.getGenerator();
        this.digest = digest;
    }

    /**
     * Computes g^x mod N, where x is derived from the given salt and the user credentials.
     *
     * @param salt The salt to use.
     * @param I    The user identity.
     * @param P    The users password.
     * @return The computed value g^x mod N.
     */
    public BigInteger computeSharedSecret(byte[] salt, byte[] I, byte[] P) {
        BigInteger x = SrpMath.hashCredentials(digest, modulus, salt, I, P);
        // x is the salted credential hash. The result is g^x mod N, with x always non-negative.
        return generator.modPow(x, modulus);
    }

}
