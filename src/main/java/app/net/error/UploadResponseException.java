package app.net.error;

import transfer.TransferStep;

/**
 * The storage node answered an upload with a status that is no success.
 */
public class UploadResponseException extends StatusCodeException {

    private static final long serialVersionUID = 1L;

    public UploadResponseException(int statusCode, String details, TransferStep request) {
        super(statusCode, details, request);
    }
}
