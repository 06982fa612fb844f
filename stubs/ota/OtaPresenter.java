// Stand-in for the OTA presenter of the smart-home (IoT) SDK (outside code), which checks a device's
// firmware against the maker's cloud and upgrades it over Bluetooth. Here it does so over the host's
// Bluetooth (a GATT link to the device's MAC, the SDK's OTA service below) and the smart-home cloud
// (CloudBridge): the check reads the device's version (OP_VERSION) and the cloud's latest; the upgrade
// downloads the latest image, sends it (OP_START with its size and version, OP_DATA chunks at their
// offsets) and asks the device to install it (OP_END with its SHA-256), which the device confirms.
// Any failure of the link, the cloud or the device ends with onCheckFail/onUpgradeFail.
package ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.smarthome.core.device.SmartDeviceInfo;
import com.xiaomi.smarthome.device.Device;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import bridge.CloudBridge;
import firmware.FirmwareCallback;
import firmware.FirmwareUpdateInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OtaPresenter {
    public static final int ERROR_NOT_AVAILABLE = -1;
    public static final UUID SERVICE = UUID.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    public static final UUID CONTROL = UUID.fromString("00000016-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00000017-0000-1000-8000-00805f9b34fb");
    public static final byte OP_VERSION = 1;
    public static final byte OP_START = 2;
    public static final byte OP_DATA = 3;
    public static final byte OP_END = 4;
    private static final int CHUNK = 160;
    private static final Object READY = new Object();

    private final Context context;
    private final OtaCallback callback;
    private final int type;
    private final SmartDeviceInfo deviceInfo;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private BluetoothGatt gatt;
    private FirmwareUpdateInfo latest;

    public OtaPresenter(Context context, OtaCallback callback, int type, SmartDeviceInfo deviceInfo) {
        this.context = context;
        this.callback = callback;
        this.type = type;
        this.deviceInfo = deviceInfo;
    }

    public void checkUpdate() {
        worker.execute(() -> {
            try {
                byte[] version = request(new byte[] {OP_VERSION});
                String current = new String(version, 1, version.length - 1, StandardCharsets.UTF_8);
                Device device = deviceInfo.getDevice();
                BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
                CloudBridge.getFirmwareUpdateInfo(device.getModel(), device.getDid(), deviceInfo.getMac(), new FirmwareCallback<FirmwareUpdateInfo>() {
                    @Override
                    public void onSuccess(FirmwareUpdateInfo result) {
                        answer.add(result);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        answer.add(errorMsg);
                    }
                });
                Object info = answer.poll(30, TimeUnit.SECONDS);
                if (!(info instanceof FirmwareUpdateInfo)) {
                    throw new IOException("no firmware info: " + info);
                }
                latest = (FirmwareUpdateInfo) info;
                callback.onCheckSuccess(current, latest);
            } catch (Exception e) {
                close();
                callback.onCheckFail(ERROR_NOT_AVAILABLE);
            }
        });
    }

    public void startUpgrade() {
        worker.execute(() -> {
            try {
                callback.onUpgrading();
                byte[] image;
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(latest.getUrl()).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("download " + response.code());
                    }
                    image = response.body().bytes();
                }
                byte[] version = latest.getLatestVersion().getBytes(StandardCharsets.UTF_8);
                check(request(ByteBuffer.allocate(5 + version.length).put(OP_START).putInt(image.length).put(version).array()));
                for (int offset = 0; offset < image.length; offset += CHUNK) {
                    int length = Math.min(CHUNK, image.length - offset);
                    check(request(ByteBuffer.allocate(5 + length).put(OP_DATA).putInt(offset).put(image, offset, length).array()));
                    callback.onProgressUpdate((offset + length) * 100 / image.length);
                }
                callback.onInstalling();
                check(request(ByteBuffer.allocate(33).put(OP_END).put(MessageDigest.getInstance("SHA-256").digest(image)).array()));
                close();
                callback.onSuccess();
            } catch (Exception e) {
                close();
                callback.onUpgradeFail(ERROR_NOT_AVAILABLE);
            }
        });
    }

    /** Sends a frame to the device's OTA service and waits for its answer to that opcode. */
    private byte[] request(byte[] frame) throws Exception {
        if (gatt == null) {
            gatt = context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(deviceInfo.getMac())
                    .connectGatt(context, false, link);
            if (events.poll(20, TimeUnit.SECONDS) != READY) {
                throw new IOException("device not connected");
            }
        }
        BluetoothGattCharacteristic control = gatt.getService(SERVICE).getCharacteristic(CONTROL);
        control.setValue(frame);
        if (!gatt.writeCharacteristic(control)) {
            throw new IOException("write failed");
        }
        Object answer = events.poll(10, TimeUnit.SECONDS);
        if (!(answer instanceof byte[]) || ((byte[]) answer)[0] != (byte) (frame[0] | 0x80)) {
            throw new IOException("no answer to " + frame[0]);
        }
        return (byte[]) answer;
    }

    private static void check(byte[] answer) throws IOException {
        if (answer.length < 2 || answer[1] != 0) {
            throw new IOException("refused " + Arrays.toString(answer));
        }
    }

    private void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private final BluetoothGattCallback link = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt.getService(SERVICE) != null && gatt.setCharacteristicNotification(gatt.getService(SERVICE).getCharacteristic(NOTIFY), true)) {
                events.add(READY);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (NOTIFY.equals(characteristic.getUuid())) {
                events.add(characteristic.getValue().clone());
            }
        }
    };
}
