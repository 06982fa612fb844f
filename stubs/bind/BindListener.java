// Stand-in for bind.BindListener, the result listener of the IoT SDK's device bind (outside code):
// failure with the device address, code and message, or success with address, model and product id.
// It is the SDK's bind callback (listener.BindCallback, which IotCmdManager.bindDevice takes) under
// its listener names.
package bind;

public interface BindListener extends listener.BindCallback {
    void onBindError(String bleAddress, int errorCode, String msg);

    void onBindSuccess(String address, String model, int productId);

    @Override
    default void onSuccess(String mac, String model, int productId) {
        onBindSuccess(mac, model, productId);
    }

    @Override
    default void onFailed(String mac, int code, String msg) {
        onBindError(mac, code, msg);
    }
}
