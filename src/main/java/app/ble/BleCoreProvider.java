/*
 * Declares the Bluetooth LE operations the app needs as one contract: authentication, key and
 * token setup, connection and pairing state queries, commands and characteristic writes, device
 * info and network requests, plus account and home context. The only implementation shown is
 * StubBleCoreProvider, which answers every query with a fixed default, so real behaviour must come
 * from another provider.
 */
package app.ble;

import android.util.Pair;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetRequest;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.homeroom.model.Home;

import androidx.annotation.NonNull;
import callback.AuthCallback;
import callback.BleNetCallback;
import callback.DeviceInfoCallback;
import result.ResultCallback;
import result.ResultError;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙sdk接口
 */

public interface BleCoreProvider {

    /**
     * The result arrives through the callback rather than a return value; the stub reports failure
     * code -1 there.
     */
    void authenticateDevice(String mac, String key, String model, AuthCallback callback);

    void removeDevice(String mac, String model);

    void setDeviceKey(String mac, String key);

    void setDeviceToken(String mac, String token);

    int getAuthMode(String mac);

    int getConnectState(String mac);

    int getRssi(String mac);

    boolean hasDevice(String mac);

    boolean isInitialized();

    boolean isBluetoothEnabled();

    boolean isBleSupported();

    boolean isPaired(String mac);

    boolean isBound(String mac);

    boolean isDeviceOnline(String mac);

    boolean isDeviceConnected(String mac);

    boolean isConnecting(String mac);

    void updateDeviceName(String mac, String name);

    Device getDeviceByMac(String mac);

    /**
     * Returns a flag paired with a message; the stub returns null, so callers must handle a null
     * pair.
     */
    Pair<Boolean, String> checkDeviceState(String mac);

    void disconnectDevice(String mac, @NonNull ResultCallback<String, ResultError> callback);

    void sendCommand(String mac, int type, int id, @NonNull ResultCallback<String, ResultError> callback);

    /**
     * Returns nothing and takes no callback, so this method reports no write outcome to the
     * caller.
     */
    void writeCharacteristic(String mac, UUID service, UUID characteristic, byte[] data);

    void queryDeviceInfo(List<String> devices, DeviceInfoCallback callback);

    void executeRequest(BleNetRequest request, BleNetCallback callback);

    List<Device> getDevices();

    String getErrorMessage(int code);

    Home getCurrentHome();

    String getCountryCode();

    String getAccountId();

    String getDeviceName(String mac);
}
