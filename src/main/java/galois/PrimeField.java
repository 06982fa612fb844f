/*
 * Describes a field by its characteristic alone, with a dimension that is always 1. Equality and
 * hashing use only the characteristic, so new PrimeField(BigInteger.valueOf(2)) equals
 * FiniteFields.GF2.
 */
package galois;

import java.math.BigInteger;

/**
 * Represents a non-extension field, A field where the {@code #getDimension()} {@code == 1}.
 */
public class PrimeField implements Field {

  /**
   * The constructor does not check this value; FiniteFields.getPrimeField rejects anything below
   * 2.
   */
  public final BigInteger characteristic;

  public PrimeField(BigInteger characteristic) {
    this.characteristic = characteristic;
  }

  @Override
  public BigInteger getCharacteristic() {
    return characteristic;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PrimeField)) {
      return false;
    }
    PrimeField that = (PrimeField) o;
    return characteristic.equals(that.characteristic);
  }

  @Override
  public int hashCode() {
    return characteristic.hashCode();
  }

  @Override
  public int getDimension() {
    return 1;
  }
}
