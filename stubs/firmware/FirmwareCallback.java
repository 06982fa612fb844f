// Stand-in for the firmware-query callback of the smart-home (IoT) SDK (outside code).
package firmware;

public interface FirmwareCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);
}
