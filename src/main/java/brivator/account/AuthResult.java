/*
 * Immutable holder that pairs a StringPair with a label and an enabled flag, all set once by the
 * constructor.
 */
package brivator.account;

public final class AuthResult {
  public final StringPair pair;
  public final String label;
  public final boolean enabled;

  public AuthResult(StringPair pair, String label, boolean enabled) {
    this.pair = pair;
    this.label = label;
    this.enabled = enabled;
  }
}
