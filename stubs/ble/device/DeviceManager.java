// Stand-in for the device search manager of the smart-home SDK's Bluetooth stack (outside code),
// which runs BLE searches and reports the devices it recognises. Here a search scans with the host's
// Bluetooth for the request's time: an advertisement whose MiBeacon (read with the code's
// BleDeviceScanner.parsePacket) names a product whose model config the SDK holds (PluginStateManager)
// is reported as a BtDevice, and the model and product id are kept for its address (CloudKeyStore),
// as the SDK's recognizer keeps them. One search runs at a time: it ends when its time is up
// (onSearchStopped), or when stopSearch or a new search cancels it (onSearchCanceled); the end is
// reported on the main thread after the call that ended it.
package ble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.smarthome.core.entity.bluetooth.SearchRequest;
import com.xiaomi.smarthome.core.entity.device.BtDevice;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;

import app.storage.CloudKeyStore;
import ble.scan.BleScanRecord;
import blecallback.BleDeviceScanner;
import listener.DeviceListener;
import plugin.PluginStateManager;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Search current;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void search(SearchRequest request, DeviceListener<BtDevice> listener) {
        stopSearch();
        Search search = new Search(listener);
        synchronized (this) {
            current = search;
        }
        listener.onSearchStarted();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        search.scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (search.scanner == null) {
            end(search, false);
            return;
        }
        long duration = 0;
        for (SearchRequest.Task task : request.getTasks()) {
            duration += task.duration;
        }
        handler.postDelayed(search.timeUp, duration);
        search.scanner.startScan(search);
    }

    public void stopSearch() {
        Search search;
        synchronized (this) {
            search = current;
        }
        if (search != null) {
            end(search, true);
        }
    }

    private void end(Search search, boolean canceled) {
        synchronized (this) {
            if (current != search) {
                return;
            }
            current = null;
        }
        handler.removeCallbacks(search.timeUp);
        if (search.scanner != null) {
            search.scanner.stopScan(search);
        }
        handler.post(canceled ? search.listener::onSearchCanceled : search.listener::onSearchStopped);
    }

    private synchronized boolean running(Search search) {
        return current == search;
    }

    private final class Search extends ScanCallback {
        final DeviceListener<BtDevice> listener;
        final Runnable timeUp = () -> end(this, false);
        BluetoothLeScanner scanner;

        Search(DeviceListener<BtDevice> listener) {
            this.listener = listener;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            MiotBleAdvPacket packet = record == null ? null : BleDeviceScanner.INSTANCE.parsePacket(new BleScanRecord(record));
            String model = packet == null ? null : PluginStateManager.getInstance().getModelName(packet.productId);
            if (model == null || !running(this)) {
                return;
            }
            String mac = result.getDevice().getAddress();
            CloudKeyStore.setModel(mac, model);
            CloudKeyStore.setProductId(mac, packet.productId);
            listener.onDeviceFounded(new BtDevice(mac, model, null, packet, record));
        }
    }
}
