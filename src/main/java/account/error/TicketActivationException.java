/*
 * Checked exception for a ticket or phone activation failure, with a default or given message.
 */
package account.error;

public class TicketActivationException extends Exception {
    public TicketActivationException() {
        super("wrong ticket or unactivated phone");
    }

    public TicketActivationException(String detailMessage) {
        super(detailMessage);
    }
}
