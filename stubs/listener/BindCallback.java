// Stand-in for listener.BindCallback of the smart-home (IoT) SDK (outside code): the result of
// binding a scanned accessory to the account, as IotCmdManager.bindDevice reports it.
package listener;

public interface BindCallback {
    void onSuccess(String mac, String model, int productId);

    void onFailed(String mac, int code, String msg);
}
