/*
 * Carries the failure of an asset call, either wrapping a lower-level exception or holding the
 * server's result type, error code and retry details, which AssetManager.handleException maps to
 * API exceptions.
 */
package asset;

import pdc.PdcConstants.ResultCode;

public class AssetException extends Exception {

	private static final long serialVersionUID = 1L;

    public ResultCode errorType;
    public int errorCode;
    public boolean retriable;
    public long retrytime;
    public String description;
    
    /**
     * @param description
     * @param originalException
     *          原始异常
     */

    public AssetException(String description, Throwable originalException) {
        // Only this constructor sets a cause; errorType stays null here, and handleException turns
        // that into an ApiException built from toString.
        super(originalException);
        this.description = description;
    }

    /**
     * 服务端返回的错误
     */
    public AssetException(String description,  ResultCode errorType,
            int errorCode, boolean retriable, long retrytime) {
        this.description = description;
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.retriable = retriable;
        this.retrytime = retrytime;
    }

    public String toString() {
        String message = getClass().getSimpleName();
        Throwable orgin = getCause();
        if (orgin != null) {
            message += "[" + orgin.getClass().getSimpleName();
            if (orgin.getMessage() != null) {
                message += ":" + orgin.getMessage();
            }
            message += "]";
        }

        // Produces, for example, "AssetException[IOException:timeout],  desc", leaving out the
        // bracket when there is no cause and the suffix when description is null.
        return description != null ? message + ",  " + description : message;
    }
}
