/*
 * IOException that carries an HTTP response code and can be marked with the service whose STS URL
 * request failed.
 */
package account.error;

import java.io.IOException;

public class ServiceIoException extends IOException {
    public final int responseCode;
    public String serviceId;
    public boolean isStsUrlRequestError = false;

    /**
     * A wrapped IOException has no response code, so it is set to -1.
     */
    public ServiceIoException(IOException cause) { super(cause); this.responseCode = -1; }
    public ServiceIoException(int responseCode, String detailMessage) { super(detailMessage); this.responseCode = responseCode; }

    // STS url 요청 중 예외 발생시 어떤 서비스의 문제인지 기록
    public void markStsError(String serviceId) { this.serviceId = serviceId; this.isStsUrlRequestError = true; }
    @Override
    public String toString() {
        // For code 500 marked with "svc", this gives "response code: 500\nsvc sts url request
        // error \n" followed by the standard form.
        return "response code: " + this.responseCode + "\n"
               + ((this.isStsUrlRequestError) ? serviceId + " sts url request error " + "\n" : "")
               + super.toString();
    }

}
