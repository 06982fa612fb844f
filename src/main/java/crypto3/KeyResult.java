/*
 * Holds the two outputs of KeyDerivation.derive: the secret scalar and the encoded public
 * x-coordinate bytes.
 */
package crypto3;

import java.math.BigInteger;

public class KeyResult {
  public BigInteger secret;
  public byte[] key;

  public BigInteger getSecret() {
    return secret;
  }

  public byte[] getKey() {
    return key;
  }

  public void setSecret(BigInteger secret) {
    this.secret = secret;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }
}
