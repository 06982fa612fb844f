// Stand-in for the cache of open BLE connections of the smart-home SDK's Bluetooth stack (outside
// code): the SDK's links to devices by MAC over the host's Bluetooth, a GATT link to the SDK's
// service (the one ota.OtaPresenter uses). open connects and waits for the service; request writes
// a frame (an opcode, then its fields) to the control characteristic and waits for the device's
// answer, which carries the opcode with 0x80 set, on the notify characteristic; close disconnects.
// Each link's state goes to the app as the SDK's connect-status broadcast (16: connected).
// Opcodes 5 to 7 are the secure connection's (BleSecurityManager, cloud.CloudClient).
package ble.connection;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ota.OtaPresenter;

public class BleConnectionCache {
    /** A device not yet registered hands out its did and a new token. */
    public static final byte OP_REGISTER = 5;
    /** Logs the link in with the device's token; a device first logged in counts as registered. */
    public static final byte OP_LOGIN = 6;
    /** A spec action's value for the device, on a logged-in link; the answer carries the device's value. */
    public static final byte OP_SPEC = 7;

    private static final BleConnectionCache INSTANCE = new BleConnectionCache();
    private static final Object READY = new Object();
    private static final int STATUS_CONNECTED = 16;
    private static final int STATUS_DISCONNECTED = 32;

    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private volatile boolean initialized;

    public static BleConnectionCache getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Opens the link to the device at mac, or keeps the one open. */
    public synchronized void open(String mac) throws IOException {
        if (links.containsKey(mac)) {
            return;
        }
        Link link = new Link();
        link.gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(ActivityThread.currentApplication(), false, link);
        try {
            if (link.events.poll(20, TimeUnit.SECONDS) != READY) {
                link.gatt.close();
                throw new IOException("device not connected: " + mac);
            }
        } catch (InterruptedException e) {
            link.gatt.close();
            throw new IOException(e);
        }
        links.put(mac, link);
        tell(mac, STATUS_CONNECTED);
    }

    public boolean isOpen(String mac) {
        return mac != null && links.containsKey(mac);
    }

    /** Sends a frame to the device on its open link and returns its answer's fields (after the opcode). */
    public byte[] request(String mac, byte[] frame) throws IOException {
        Link link = mac == null ? null : links.get(mac);
        if (link == null) {
            throw new IOException("no link to " + mac);
        }
        synchronized (link) {
            link.events.clear();
            BluetoothGattCharacteristic control = link.gatt.getService(OtaPresenter.SERVICE).getCharacteristic(OtaPresenter.CONTROL);
            control.setValue(frame);
            if (!link.gatt.writeCharacteristic(control)) {
                throw new IOException("write failed");
            }
            Object answer;
            try {
                answer = link.events.poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (!(answer instanceof byte[]) || ((byte[]) answer)[0] != (byte) (frame[0] | 0x80)) {
                throw new IOException("no answer to " + frame[0]);
            }
            return java.util.Arrays.copyOfRange((byte[]) answer, 1, ((byte[]) answer).length);
        }
    }

    public void close(String mac) {
        Link link = mac == null ? null : links.remove(mac);
        if (link != null) {
            link.gatt.disconnect();
            link.gatt.close();
            tell(mac, STATUS_DISCONNECTED);
        }
    }

    private static void tell(String mac, int status) {
        Context app = ActivityThread.currentApplication();
        app.sendBroadcast(new Intent("com.xiaomi.smarthome.bluetooth.connect_status_changed").setPackage(app.getPackageName())
                .putExtra("key_device_address", mac).putExtra("key_connect_status", status));
    }

    private static final class Link extends BluetoothGattCallback {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        BluetoothGatt gatt;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt.getService(OtaPresenter.SERVICE) != null
                    && gatt.setCharacteristicNotification(gatt.getService(OtaPresenter.SERVICE).getCharacteristic(OtaPresenter.NOTIFY), true)) {
                events.add(READY);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (OtaPresenter.NOTIFY.equals(characteristic.getUuid())) {
                events.add(characteristic.getValue().clone());
            }
        }
    }
}
