package galois;

public interface Polynomial {

  /**
   * Highest exponent; ArrayPolynomial reads it from its last array entry.
   */
  int getDegree();

  /**
   * Returns the exponents of each monomial as an array, ascending order.
   */
  int[] getExponents();
}
