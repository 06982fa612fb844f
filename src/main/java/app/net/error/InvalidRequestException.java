package app.net.error;

import transfer.TransferStep;

/**
 * The storage node refused the request as invalid.
 */
public class InvalidRequestException extends TransferException {

    private static final long serialVersionUID = 1L;

    public InvalidRequestException(String details, TransferStep request) {
        super(CODE_500000, details, request);
    }
}
