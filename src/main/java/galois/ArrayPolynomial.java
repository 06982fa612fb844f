/*
 * Represents a polynomial as the ascending exponents of its monomials, for example {0,1,3,4,8} for
 * x^8+x^4+x^3+x+1. Equality and hashing are both computed from that exponent list.
 */
package galois;

import util.ByteArrayUtils;

public class ArrayPolynomial implements Polynomial {

  public final int[] exponents;  // the degree of each monomial

  public ArrayPolynomial(int[] exponents) {
    this.exponents =  ByteArrayUtils.copyOf(exponents);
  }

  @Override
  public int getDegree() {
    // Relies on ascending order, so the last exponent is the degree, for example 8 for
    // {0,1,3,4,8}. An empty array throws ArrayIndexOutOfBoundsException.
    return exponents[exponents.length - 1];
  }

  @Override
  public int[] getExponents() {
    return ByteArrayUtils.copyOf(exponents);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ArrayPolynomial)) {
      return false;
    }
    ArrayPolynomial that = (ArrayPolynomial) o;
    return ByteArrayUtils.arraysEqual(exponents, that.exponents);
  }

  @Override
  public int hashCode() {
    return ByteArrayUtils.arrayHash(exponents);
  }
}
