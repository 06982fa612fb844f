// Stand-in for bleclient.ErrorCodeFormatter of the smart-home SDK's BLE client (outside code): a
// result code as text for the logs.
package bleclient;

public final class ErrorCodeFormatter {
    private ErrorCodeFormatter() {
    }

    public static String format(int code) {
        return code == 0 ? "success(0)" : "error(" + code + ")";
    }
}
