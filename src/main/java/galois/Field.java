package galois;

import java.math.BigInteger;

/**
 * A field, represented as a (field) characteristic and a dimension which represents the degree of an extension field
 * or 1 for a prime field.
 */
public interface Field {

  /**
   * Extension fields here report their base field's characteristic.
   */
  BigInteger getCharacteristic();

  /**
   * Returns 1 for a {@code Field}
   * Returns degree of the field extension for an extension {@code Field}
   */
  int getDimension();

}
