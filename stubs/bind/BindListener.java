// Stand-in for bind.BindListener, the result listener of the IoT SDK's device bind (outside code):
// failure with the device address, code and message, or success with address, model and product id.
package bind;

public interface BindListener {
    void onBindError(String bleAddress, int errorCode, String msg);

    void onBindSuccess(String address, String model, int productId);
}
