/*
 * Checked exception for an invalid response, carrying only a message.
 */
package account.error;

public class InvalidResponseException2 extends Exception {
    public InvalidResponseException2(String detailMessage) {
        super(detailMessage);
    }
}
