// Stand-in for miui.telephony.exception.IllegalDeviceException of the OS vendor's framework (the host
// on a real phone): thrown when no valid device id can be had.
package miui.telephony.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException() {
        super();
    }

    public IllegalDeviceException(String message) {
        super(message);
    }

    public IllegalDeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
