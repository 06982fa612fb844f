/*
 * Describes a field extended by a polynomial modulus. The characteristic comes from the base
 * field, and the dimension is the base field's dimension times the polynomial's degree. Two
 * instances are equal when both the base field and the polynomial are equal.
 */
package galois;

import util.IntMath;

import java.math.BigInteger;

public class PolynomialExtensionFieldImpl implements PolynomialExtensionField {

  public final Field field;
  public final Polynomial polynomial;

  public PolynomialExtensionFieldImpl(Field field, Polynomial polynomial) {
    this.field = field;
    this.polynomial = polynomial;
  }

  @Override
  public int getDegree() {
    return polynomial.getDegree();
  }

  @Override
  public BigInteger getCharacteristic() {
    return field.getCharacteristic();
  }

  @Override
  public Field getBaseField() {
    return field;
  }

  @Override
  public Polynomial getPolynomial() {
    return polynomial;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PolynomialExtensionFieldImpl)) {
      return false;
    }
    PolynomialExtensionFieldImpl that = (PolynomialExtensionFieldImpl) o;
    return field.equals(that.field) && polynomial.equals(that.polynomial);
  }

  @Override
  public int hashCode() {
    return field.hashCode() ^ IntMath.rotate(polynomial.hashCode(), 16);
  }

  @Override
  public int getDimension() {
    // For example, GF2 (dimension 1) extended by {0,1,3,4,8} gives 1 * 8 = 8. Extending an
    // extension field multiplies the dimensions again.
    return field.getDimension() * polynomial.getDegree();
  }
}
