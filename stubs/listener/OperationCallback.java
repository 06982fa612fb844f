// Stand-in for listener.OperationCallback of the IoT (smart-home) SDK the tree lacks (outside code): the
// result of one device operation, such as unbinding a device from the IoT cloud.
package listener;

public interface OperationCallback {
    void onSuccess(boolean isAllSucc);

    void onFailed(int code, String msg);
}
