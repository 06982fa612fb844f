/*
 * Checked exception that carries an HTTP response code and can be marked with the service whose
 * STS URL request failed.
 */
package account.error;

public class ServiceRequestException extends Exception {
    public final int responseCode;
    public String serviceId;
    public boolean isStsUrlRequestError = false;

    public ServiceRequestException(int responseCode, String detailMessage) {
        super(detailMessage);
        this.responseCode = responseCode;
    }

    // STS url 요청 중 예외 발생시 어떤 서비스의 문제인지 기록
    public void markStsError(String serviceId) { this.serviceId = serviceId; this.isStsUrlRequestError = true; }
    @Override
    public String toString() {
        // The service line appears only after markStsError; otherwise the code line is followed
        // directly by the standard form.
        return "response code: " + this.responseCode + "\n"
           + ((this.isStsUrlRequestError) ? serviceId + " sts url request error " + "\n" : "")
           + super.toString();
    }
}
