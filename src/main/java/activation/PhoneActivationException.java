/*
 * Checked exception that holds two caller-supplied messages, a short one and a long one, in public
 * final fields.
 */
package activation;

/*
  手机号激活异常

 */
public class PhoneActivationException extends Exception {

  public final String shortMessage;
  public final String longMessage;

  public PhoneActivationException(
      String shortMessage, String longMessage) {

    this.shortMessage = shortMessage;
    this.longMessage = longMessage;
  }
}
