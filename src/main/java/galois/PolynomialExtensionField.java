package galois;

/**
 * A polynomial extension field represented by F[X]/<f(x)>
 */
public interface PolynomialExtensionField extends ExtensionField {

  /**
   * Its degree is the extension's degree over the base field.
   */
  Polynomial getPolynomial();
}
