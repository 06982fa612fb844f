package srp.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import crypto.SrpException;
import org.bouncycastle.crypto.Digest;

/**
 * Static SRP helpers. Each hashing helper feeds and then finalizes the passed digest, so the
 * digest must not already hold input or be used by another thread at the same time.
 */
public class SrpMath {
    public static BigInteger ZERO = BigInteger.valueOf(0);
    public static BigInteger ONE = BigInteger.valueOf(1);

    /**
     * Computes a hash value based on the given modulus N and a value.
     * 
     * @param digest the digest to use.
     * @param N the modulus to use.
     * @param H the value to hash.
     * @return a hash value.
     */
    public static BigInteger computeHash(Digest digest, BigInteger N, BigInteger H) {
        // Hashes PAD(N) | PAD(H), with N itself as the first value, both padded to the byte length
        // of N.
        return hashTwoValues(digest, N, N, H);
    }

    /**
     * Computes an integer hash value using a specified digest and modulus N by left-padding the binary encoding of the
     * value with zeros up to the byte size of N.
     * 
     * @param digest the digest to use.
     * @param N the modulus to use (left-pad binary byte size will be derived from this parameter).
     * @param values the integer to hash.
     * @return the computed hash value.
     */
    public static BigInteger hashInteger(Digest digest, BigInteger N, BigInteger values) {
        // Byte length of N, rounded up. A 2048-bit N gives 256 bytes, and so does a 2047-bit N.
        int size = (N.bitLength() + 7) / 8;
        byte[] data = toPaddedBytes(values, size);

        digest.update(data, 0, data.length);

        byte[] dBuffer = new byte[digest.getDigestSize()];
        digest.doFinal(dBuffer, 0);

        // Signum 1 reads the digest as non-negative even when its top bit is set.
        return new BigInteger(1, dBuffer);
    }

    /**
     * Computes the hash of A, B and C. The given values will be left-padded to the byte size of the prime N.
     * 
     * @param digest the digest to use.
     * @param N the N (aka prime/modulus) prime to use.
     * @param A the value of A.
     * @param B the value of B.
     * @param C the value of C.
     * @return a hash value.
     */
    public static BigInteger hashValuesA(Digest digest, BigInteger N, BigInteger A, BigInteger B, BigInteger C) {
        // Same as hashValuesB. The A, B, C order is part of the hash input, so swapping arguments
        // changes the result.
        return hashThreeValues(digest, N, A, B, C);
    }

    /**
     * Computes the hash of A, B and C. The given values will be left-padded to the byte size of the prime N.
     * 
     * @param digest the digest to use.
     * @param N the N (aka prime/modulus) prime to use.
     * @param A the value of A.
     * @param B the value of B.
     * @param C the value of C.
     * @return a hash value.
     */
    public static BigInteger hashValuesB(Digest digest, BigInteger N, BigInteger A, BigInteger B, BigInteger C) {
        return hashThreeValues(digest, N, A, B, C);
    }

    /**
     * Computes the hash of the two given values. The given values will be left-padded to the byte size of the prime N.
     * 
     * @param digest the digest to use.
     * @param N the N (aka prime/modulus) prime to use.
     * @param cn the first value.
     * @param sn the second value.
     * @return a hash value.
     */
    public static BigInteger hashPair(Digest digest, BigInteger N, BigInteger cn, BigInteger sn) {
        return hashTwoValues(digest, N, cn, sn);
    }

    /**
     * Computes the password hash value as H(salt | H(I | ':' | P)).
     *
     * @param digest the digest to use.
     * @param N the N (aka prime/modulus) to use.
     * @param salt the salt to use.
     * @param I the user identity.
     * @param P the users password.
     * @return a hash value.
     */
    public static BigInteger hashCredentials(Digest digest, BigInteger N, byte[] salt, byte[] I, byte[] P) {
        // Sized to the digest output and reused for both the inner and the outer hash.
        byte[] innerBuf = new byte[digest.getDigestSize()];

        digest.update(I, 0, I.length);
        // Single separator byte between identity and password, as in H(I | ':' | P).
        digest.update((byte) ':');
        digest.update(P, 0, P.length);
        digest.doFinal(innerBuf, 0);

        // Outer hash over salt, then the inner result. This expects the digest to accept fresh
        // input after the doFinal above.
        digest.update(salt, 0, salt.length);
        digest.update(innerBuf, 0, innerBuf.length);
        digest.doFinal(innerBuf, 0);

        return new BigInteger(1, innerBuf);
    }

    /**
     * Generate a secure random value in the range from 2^(min(256, bitLength(N) / 2) - 1) to N - 1.
     *
     * @param N    Prime used by the SRP agreement.
     * @param random A secure random generator.
     * @return A securely-generated random value.
     */
    public static BigInteger generateRandom(Digest digest, BigInteger N, BigInteger g, SecureRandom random) {
        // A 2048-bit N gives min(256, 1024) = 256, so the lower bound is 2^255. A 384-bit N gives
        // 192, so the lower bound is 2^191.
        int SRP_6A_SIZE = Math.min(256, N.bitLength() / 2);
        return util.BigIntegerUtil.randomInRange(ONE.shiftLeft(SRP_6A_SIZE - 1), N.subtract(ONE), random);
    }

    /**
     * Converts a BigInteger value to a byte array left zero-padded to the given size.
     * 
     * @param val the BigInteger value.
     * @param size the minimum length of the result.
     * @return a left zero-padded byte array.
     */
    public static byte[] toPaddedBytes(BigInteger val, int size) {
        // Values wider than size come back unpadded and longer than size. They are never
        // truncated.
        byte[] bytes = util.BigIntegerUtil.toUnsignedByteArray(val);
        if (bytes.length < size) {
            byte[] padded = new byte[size];
            // Right-aligns the value. Two bytes b0 b1 with size 4 become 00 00 b0 b1.
            System.arraycopy(bytes, 0, padded, size - bytes.length, bytes.length);
            return padded;
        }
        return bytes;
    }

    public static BigInteger hashTwoValues(Digest digest, BigInteger N, BigInteger val1, BigInteger val2) {
        // Both values are padded to the same width, so a leading zero byte still contributes to
        // the hash.
        int size = (N.bitLength() + 7) / 8;

        byte[] val1Bytes = toPaddedBytes(val1, size);
        byte[] val2Bytes = toPaddedBytes(val2, size);

        digest.update(val1Bytes, 0, val1Bytes.length);
        digest.update(val2Bytes, 0, val2Bytes.length);

        byte[] dBuffer = new byte[digest.getDigestSize()];
        digest.doFinal(dBuffer, 0);

        return new BigInteger(1, dBuffer);
    }

    public static BigInteger hashThreeValues(Digest digest, BigInteger N, BigInteger val1, BigInteger val2, BigInteger val3) {
        int size = (N.bitLength() + 7) / 8;

        byte[] val1Bytes = toPaddedBytes(val1, size);
        byte[] val2Bytes = toPaddedBytes(val2, size);
        byte[] val3Bytes = toPaddedBytes(val3, size);

        digest.update(val1Bytes, 0, val1Bytes.length);
        digest.update(val2Bytes, 0, val2Bytes.length);
        digest.update(val3Bytes, 0, val3Bytes.length);

        byte[] dBuffer = new byte[digest.getDigestSize()];
        digest.doFinal(dBuffer, 0);

        return new BigInteger(1, dBuffer);
    }

    public static BigInteger validatePublicValue(BigInteger modulus, BigInteger publicExp) throws SrpException {
        // Reduce first so that the modulus or any multiple of it is rejected as zero. The reduced,
        // non-negative value is what gets returned. BigInteger.mod throws ArithmeticException for
        // a modulus that is not positive.
        publicExp = publicExp.mod(modulus);
        if (publicExp.equals(ZERO)) {
            throw new SrpException("Invalid public value: 0");
        }
        return publicExp;
    }
}
