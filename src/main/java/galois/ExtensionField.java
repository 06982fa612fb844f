package galois;

/**
 * An extension field over a base field.
 */
public interface ExtensionField extends Field {

  /**
   * For PolynomialExtensionFieldImpl this is the polynomial's degree; getDimension also multiplies
   * in the base dimension.
   */
  int getDegree();

  Field getBaseField();
}
