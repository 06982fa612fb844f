// Stand-in for listener.DeviceListener of the smart-home SDK (outside code): the search callback
// that the SDK's device manager drives during a Bluetooth scan. BtDeviceListener narrows it to
// BtDevice; BleDeviceScanner.SearchCallback implements it.
package listener;

public interface DeviceListener<T> {
    void onSearchStarted();

    void onDeviceFounded(T device);

    void onSearchStopped();

    void onSearchCanceled();
}
