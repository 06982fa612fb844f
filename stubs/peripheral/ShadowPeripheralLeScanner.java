// The host's Bluetooth LE scanner (a Robolectric shadow of BluetoothLeScanner, registered in
// robolectric.properties) with the radio: a scan that starts hears, besides the results given to
// Robolectric's shadow, the MiBeacon that each TagPeripheral in range advertises at that moment (a
// filter list that is empty matches all, as on a phone).
package peripheral;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class ShadowPeripheralLeScanner extends ShadowBluetoothLeScanner {
    @Override
    @Implementation
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        for (ScanResult beacon : TagPeripheral.beacons()) {
            if (scanning(callback) && (filters == null || filters.isEmpty() || filters.stream().anyMatch(filter -> filter.matches(beacon)))) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
            }
        }
    }

    private boolean scanning(ScanCallback callback) {
        for (ScanParams scan : getActiveScans()) {
            if (scan.scanCallback() == callback) {
                return true;
            }
        }
        return false;
    }
}
