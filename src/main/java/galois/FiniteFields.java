/*
 * Supplies finite field objects: shared GF(2) and GF(3) constants, prime fields by characteristic,
 * and extension fields over GF2 built from a checked exponent array.
 */
package galois;

import java.math.BigInteger;

public abstract class FiniteFields {

  public static final Field GF2 = new PrimeField(BigInteger.valueOf(2));
  public static final Field GF3 = new PrimeField(BigInteger.valueOf(3));

  public static PolynomialExtensionField createPolynomialExtensionField(int[] polyOfDegree) {
    // Exponents must start at 0 and rise strictly: {0, 1, 3} passes, {0, 3, 1} or {1, 2} throws,
    // and an empty array throws ArrayIndexOutOfBoundsException.
    if (polyOfDegree[0] != 0) {
      throw new IllegalArgumentException("Irreducible polynomials in GF(2) must have constant term");
    }
    for (int i = 1; i < polyOfDegree.length; ++i) {
      if (polyOfDegree[i] <= polyOfDegree[i - 1]) {
        throw new IllegalArgumentException("Polynomial exponents must be monotonically increasing");
      }
    }
    return new PolynomialExtensionFieldImpl(GF2, new ArrayPolynomial(polyOfDegree));
  }

  public static Field getPrimeField(BigInteger characteristic) {
    final int charLength = characteristic.bitLength();
    if (characteristic.signum() <= 0 || charLength < 2) {
      throw new IllegalArgumentException("'characteristic' must be >= 2");
    }
    // Reuses the shared constants for 2 and 3; 5 (bitLength 3) gets a new PrimeField per call.
    if (charLength < 3) { // 2 or 3
      int charValue = characteristic.intValue();
      if (charValue == 2) {
        return GF2;
      } else if (charValue == 3) {
        return GF3;
      }
    }
    return new PrimeField(characteristic);
  }
}
