// Stand-in for transport.CloudResponse of the maker's cloud storage SDK (outside this tree): the
// answer to a CloudRequest. The stand-in UploadClient reaches no server, so every response it
// gives carries an error and no body.
package transport;

import app.net.result.CallResult;

public class CloudResponse implements CallResult {

    public final int statusCode;
    public final String message;
    public final String body;
    public final Throwable error;
    public final String label;

    public CloudResponse(int statusCode, String message, String body, Throwable error, String label) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
        this.error = error;
        this.label = label;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /** The body text of the answer, or null when there is none. */
    public String getBody() {
        return body;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
