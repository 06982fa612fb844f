/*
 * AccountException that can carry the name of a parameter type. The message-only and paramType
 * constructors pass -1 as the response code.
 */
package account.error;

public class ParamAuthException extends AccountException {
    public String paramType;

    public ParamAuthException(String detailMessage) {
        this(null, detailMessage);
    }

    public ParamAuthException(String paramType, String detailMessage) {
        super(-1, detailMessage);

        this.paramType = paramType;
    }

    /**
     * paramType stays null with this constructor.
     */
    public ParamAuthException(int responseCode, String detailMessage) {
        super(responseCode, detailMessage);
    }
}
