// Stand-in for listener.IotTaskListener of the smart-home (IoT) SDK (outside code): the end of one
// scan, bind and connect task that IotCmdManager runs before it sends queued commands.
package listener;

public interface IotTaskListener {
    void onSuccess(String address, String did);

    void onFailed(String address, int errorCode, String errorMsg);
}
