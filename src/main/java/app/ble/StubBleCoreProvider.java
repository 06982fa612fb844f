/*
 * Placeholder BleCoreProvider that touches no Bluetooth hardware: every query returns false, zero,
 * null, an empty value or a fixed default, and setters do nothing. Asynchronous operations either
 * report failure, return an empty result, or never call back.
 */
package app.ble;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StubBleCoreProvider implements BleCoreProvider {

    @Override
    public Pair<Boolean, String> checkDeviceState(String mac) {
        // Returns null rather than a pair, so callers must check before reading first or second.
        return null;
    }

    @Override
    public void setDeviceKey(String mac, String key) {
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return false;
    }

    @Override
    public boolean isBleSupported() {
        return false;
    }

    @Override
    public String getCountryCode() {
        // Fixed country code regardless of account or locale.
        return "cn";
    }

    @Override
    public boolean hasDevice(String mac) {
        return false;
    }

    @Override
    public void setDeviceToken(String mac, String token) {
    }

    @Override
    public void updateDeviceName(String mac, String name) {
    }

    @Override
    public void removeDevice(String mac, String model) {
    }

    @Override
    public Device getDeviceByMac(String mac) {
        return null;
    }

    @Override
    public int getAuthMode(String mac) {
        // Zero is reported for auth mode, connect state and RSSI alike, since no device is known.
        return 0;
    }

    @Override
    public String getErrorMessage(int code) {
        return "";
    }

    @Override
    public List<Device> getDevices() {
        // A fresh empty list on each call, so callers may modify it without affecting later
        // results.
        return new ArrayList<>();
    }

    @Override
    public boolean isPaired(String mac) {
        return false;
    }

    @Override
    public boolean isBound(String mac) {
        return false;
    }

    @Override
    public boolean isDeviceConnected(String mac) {
        return false;
    }

    @Override
    public boolean isDeviceOnline(String mac) {
        return false;
    }

    @Override
    public void authenticateDevice(String mac, String key, String model, final AuthCallback callback) {
        // A null callback is skipped; otherwise failure is reported synchronously with code -1.
        if (callback != null) {
            callback.onFailed(-1, "BleCoreProvider need implement");
        }
    }

    @Override
    public void queryDeviceInfo(List<String> devices, final DeviceInfoCallback callback) {
        if (callback != null) {
            // Succeeds with an empty Bundle, so callers see no device info rather than an error.
            callback.onResult(new Bundle());
        }
    }

    @Override
    public void executeRequest(final BleNetRequest request, final BleNetCallback callback) {
        if (callback != null) {
            // Network requests fail the same way as authentication, synchronously with code -1.
            callback.onFailed(-1, "BleCoreProvider need implement");
        }
    }

    @Override
    public boolean isConnecting(String mac) {
        return false;
    }

    @Override
    public int getConnectState(String mac) {
        return 0;
    }

    @Override
    public int getRssi(String mac) {
        return 0;
    }

    /**
     * The callback is never invoked, so a caller waiting on it gets no answer.
     */
    @Override
    public void sendCommand(String mac, int command, int reserved, @NonNull ResultCallback<String, ResultError> callback) {
    }

    @Override
    public void writeCharacteristic(String mac, UUID service, UUID characteristic, byte[] data) {
    }

    @Override
    public Home getCurrentHome() {
        return null;
    }

    /**
     * Like sendCommand, returns without invoking the callback.
     */
    @Override
    public void disconnectDevice(String mac, @NonNull ResultCallback<String, ResultError> callback) {
    }

    @Override
    public String getAccountId() {
        // Empty strings stand for no account and no device name.
        return "";
    }

    @Override
    public String getDeviceName(String mac) {
        return "";
    }
}
