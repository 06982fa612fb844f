// Stand-in for listener.ScanListener of the smart-home (IoT) SDK (outside code): devices an
// IotCmdManager scan finds that are not yet bound (IotCmdManager hands a ScanFDevice), and the end
// of the scan.
package listener;

public interface ScanListener<T> {
    void onDeviceFound(T device);

    void onSearchStopped();

    void onSearchCanceled();
}
