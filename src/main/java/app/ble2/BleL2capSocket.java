/*
 * Wraps one insecure LE L2CAP channel socket together with a GATT connection that is used only to
 * tune the link. On the client side, the object is built with a context, then createSocket
 * resolves the device and creates the channel. connect then tries the channel at most twice and
 * opens GATT with this object as the callback. On the server side, the object wraps a socket that
 * was already accepted. read2, write2 and writeWithClassType move bytes over whichever socket is
 * current. closeConnection disconnects GATT, waits on gattLock for the disconnect callback, then
 * closes the socket and sets a flag that a running connect loop checks.
 */
package app.ble2;

import util.BleUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import app.proxy.Logger;

import app.bluetooth.ReflectUtils;

import com.xiaomi.continuity.weltara.DeviceType;

/**
 * Extends the GATT callback so the same object receives the state, MTU and PHY events for the gatt
 * handle it opens in connect.
 */
public class BleL2capSocket extends BluetoothGattCallback {
    public static final String TAG = "lyra-BleL2capSocket";

    public Context context;
    /**
     * Holds the NONE type until createSocket stores the caller's value.
     */
    public int deviceType = DeviceType.NONE.getType();
    public String address;
    public int psm;
    public boolean isClient = false;
    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public BluetoothGatt gatt;

    /**
     * Replaced in connect when a failed attempt recreates the channel, so read2, write2 and
     * writeWithClassType copy it into a local before use.
     */
    @GuardedBy("mSocketLock") public BluetoothSocket socket;

    /**
     * Bits of socketFlags: closeConnection sets the high nibble and each failed connect attempt
     * sets the low nibble, so FLAG_ERROR_MASK (0xff) matches only when both have happened.
     */
    public static final int FLAG_SOCKET_CLOSED = 0xf0;
    public static final int FLAG_CONNECT_FAILED = 0x0f;
    public static final int FLAG_ERROR_MASK = FLAG_SOCKET_CLOSED | FLAG_CONNECT_FAILED;

    /**
     * Inclusive PSM range accepted by createSocket; for example, 127 or 256 returns -7.
     */
    public static final int MIN_PSM = 128;
    public static final int MAX_PSM = 255;

    /**
     * Guards socket replacement and socketFlags, which are shared between connect and
     * closeConnection.
     */
    public final Object socketLock = new Object();

    @GuardedBy("gattDisconnectCondition")
    public int gattState;
    /**
     * Monitor that closeConnection waits on after calling disconnect, and that
     * onConnectionStateChange notifies once the link is down.
     */
    public final Object gattLock = new Object();

    public int socketFlags = 0;
    public final boolean restricted;

    /**
     * Upper bound on the wait for the disconnect callback; if the state is still not disconnected
     * afterwards, closeConnection reports -19.
     */
    public static final long WAIT_GATT_CLOSE_MS = 200;

    /**
     * Same value as BluetoothProfile.STATE_CONNECTED, so it compares directly with the newState
     * values delivered to the callback.
     */
    public final static int GATT_STATE_CONNECTED = 2;

    /**
     * Total budget across connect attempts; each failed attempt's duration is subtracted from it.
     */
    public final static int CONNECT_TIMEOUT_MS = 10000;//10s

    /**
     * Passed to requestMtu when GATT first reaches connected; the granted value is only logged in
     * onMtuChanged.
     */
    public static final int REQUESTED_MTU = 517;//Lyra默认使用517

    /**
     * Client-side constructor: the socket stays null until createSocket. Throws
     * NullPointerException if the context is null or no adapter is available.
     */
    public BleL2capSocket(@NonNull Context context) {
        this.context = Objects.requireNonNull(context);
        restricted = BleUtil.isWriteRestricted(this.context);
        adapter = Objects.requireNonNull(BleUtil.getBluetoothAdapter(this.context));
        isClient = true;
        gattState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Server-side constructor for a socket that was already accepted: createSocket and connect are
     * not used, so address is filled only later by getRemoteAddress.
     */
    public BleL2capSocket(@NonNull Context context, @NonNull BluetoothSocket clientSocket) {
        this.context = Objects.requireNonNull(context);
        this.socket = Objects.requireNonNull(clientSocket);
        restricted = BleUtil.isWriteRestricted(this.context);
        adapter = Objects.requireNonNull(BleUtil.getBluetoothAdapter(this.context));
        isClient = false;
        gattState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Checks run in a fixed order, and the first failure decides the code. API below Q gives -6,
     * since createInsecureL2capChannel needs API 29. A missing connect permission gives -4, and a
     * null address or a PSM outside 128..255 gives -7. A malformed address gives -3012, and
     * channel creation failure gives -9. The fields are stored only after getRemoteDevice accepts
     * the address.
     */
    public synchronized int createSocket(String bluetoothAddress, int psm, int deviceType) {
        Logger.info(TAG, "create bleSocket addr=" + BleUtil.maskAddress(bluetoothAddress) + " psm=" + psm + " deviceType=" + deviceType);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return -6;
        }

        if(!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            Logger.error("lyra-BleL2capSocket", "check self permission fail");
            return -4;
        }

        if (bluetoothAddress == null || psm < MIN_PSM || psm > MAX_PSM) {
            Logger.warn(TAG, "connect parameter is invalid ");
            return -7;
        }

        try {
            device = adapter.getRemoteDevice(bluetoothAddress);
            address = bluetoothAddress;
            this.psm = psm;
            this.deviceType = deviceType;
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "parameter is invalid(Exception: " + e + "), bluetoothAddress is " + BleUtil.maskAddress(bluetoothAddress));
            return -3012;
        }

        try {
            // Only creates the channel object; no link is attempted until connect.
            socket = device.createInsecureL2capChannel(psm);
        } catch (IOException e) {
            Logger.error(TAG, "Bluetooth not available, or insufficient permissions. Is bluetooth enabled " + adapter.isEnabled() + " Exception: " + e);
            return -9;
        }
        if (socket == null) {
            Logger.error(TAG, "the created socket is null");
            return -9;
        }
        return 0;
    }

    /**
     * A connected GATT is disconnected first, with a bounded wait; if it does not come down, the
     * result is -19, but the socket is still closed. Otherwise any leftover gatt handle is closed
     * and dropped. A missing permission returns -4 before the socket is touched, and a missing
     * socket returns -12.
     */
    public int closeConnection() {
        Logger.info(TAG, "close ble socket " + BleUtil.maskAddress(address));
        int err = 0;
        if (gatt != null) {
            synchronized (gattLock) {
                // Re-checks the state under gattLock, because the callback may have changed it
                // since the unlocked null test.
                if (gattState == GATT_STATE_CONNECTED && gatt != null) {
                    try {
                        if (PermissionChecker.hasPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            Logger.info(TAG, "check self permission fail");
                            return -4;
                        } else {
                            Logger.info(TAG, "disconnect gatt");
                            gatt.disconnect();
                            // wait releases gattLock, so onConnectionStateChange can take it, set
                            // the state and notify. A timeout returns silently, which is why the
                            // state is checked next.
                            gattLock.wait(WAIT_GATT_CLOSE_MS);
                            if (gattState != BluetoothProfile.STATE_DISCONNECTED) {
                                err = -19;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (gatt != null) {
                            gatt.close();
                        }
                    } catch (Exception excep) {
                        Logger.debug(TAG, "gatt close exception:" + excep);
                    }
                    Logger.warn(TAG, "gatt already disconnected");
                    // With the handle dropped, a later closeConnection skips the GATT block
                    // entirely.
                    gatt = null;
                }
            }
        }
        synchronized (socketLock) {
            if (socket == null) {
                Logger.warn(TAG, "socket is invalid or disconnected " + BleUtil.maskAddress(address));
                return -12;
            }
            safeClose(socket);
            // If connect is between attempts, its next loop pass sees both flag bits and stops
            // with -6000.
            socketFlags |= FLAG_SOCKET_CLOSED;
        }
        return err;
    }

    /**
     * Refreshes address from the socket's remote device, which is how a server-side instance
     * learns its peer; returns an empty string when there is no socket.
     */
    public String getRemoteAddress() {
        if (socket != null) {
            address = socket.getRemoteDevice().getAddress();
            return address;
        } else {
            Logger.warn(TAG, "socket is invalid or disconnected " + BleUtil.maskAddress(address));
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized int connect() {
        Logger.info(TAG, "connect bleSocket addr=" + BleUtil.maskAddress(address));

        if (socket == null || device == null) {
           Logger.warn(TAG, "mSocket or mDevice is null");
            return -12;
        }

        int w7Err = 0;
        int connTimes = 0;
        long timeoutMs = CONNECT_TIMEOUT_MS;
        long startTime;
        while (true) {
            // Timestamp taken per attempt, so only that attempt's duration is charged against
            // timeoutMs.
            startTime = System.currentTimeMillis();
            try {
                synchronized (socketLock) {
                    // both a failed connect and a close happened: give up
                    if ((socketFlags & FLAG_ERROR_MASK) == FLAG_ERROR_MASK) {
                        Logger.info(TAG, "socket conn exception and closed, not retry");
                        // Flags are cleared before giving up, so a later connect call on this
                        // object starts clean.
                        socketFlags = 0;
                        safeClose(socket);
                        return -6000;
                    }
                }
                Logger.info(TAG, "leSocket conn times=" + connTimes + " timeout=" + timeoutMs);
                socket.connect();
                break;
            } catch (Exception e) {
                synchronized (socketLock) {
                    // Records the failure; together with a close from closeConnection, it
                    // completes the pattern checked at the top of the loop.
                    socketFlags |= FLAG_CONNECT_FAILED;
                }
                long timeUsed = System.currentTimeMillis() - startTime;
                timeoutMs -= timeUsed;
                connTimes++;
                Logger.error(TAG, "leSocket conn use time=" + timeUsed + " fail , exception: " + e);
                if (timeoutMs <= 0 || connTimes >= 2) {
                    safeClose(socket);
                    return -10;
                }
                synchronized (socketLock) {
                    // A socket whose connect failed is closed and replaced with a new channel on
                    // the stored psm. The field is nulled first, so a throwing create leaves no
                    // closed socket in it.
                    safeClose(socket);
                    try {
                        socket = null;
                        socket = device.createInsecureL2capChannel(psm);
                    } catch (IOException e2) {
                        Logger.error(TAG, "Bluetooth not available, or insufficient permissions. Is bluetooth enabled " + adapter.isEnabled() + " Exception: " + e2);
                        return -9;
                    }
                    if (socket == null) {
                        Logger.error(TAG, "the created socket is null");
                        return -9;
                    }
                }
            }
        }

        Logger.info(TAG, "leSocket conn use time=" + (System.currentTimeMillis() - startTime) + " success psm=" + psm + " tx=" + socket.getMaxTransmitPacketSize() + " rx=" + socket.getMaxReceivePacketSize());
        // requestMtu and setPreferredPhy are issued from onConnectionStateChange
        gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        // connectGatt above uses autoConnect false over LE and returns immediately. A null handle
        // closes the just-connected socket and yields -17. A non-null handle leaves 0, because the
        // link result arrives later in onConnectionStateChange.
        if (gatt == null) {
            Logger.error(TAG, "leSocket connect gatt fail close socket");
            try {
                socket.close();
            } catch (Exception e) {
                Logger.error(TAG, "bluetooth socket close fail Exception: " + e);
            }
            w7Err = -17;
        }

        return w7Err;
    }


    /**
     * Finds the public method requestMaximumTxDataLength on the socket's runtime class by
     * reflection and invokes it. If the method is absent or throws, the error is only logged.
     * Needs a non-null socket.
     */
    public final void requestMaxTxDataLength() {
        Logger.info(TAG,"requestMaximumTxDataLength");
        // 调用非system api
        try {
            Method requestMaxTxOcta = socket.getClass().getMethod("requestMaximumTxDataLength");
            requestMaxTxOcta.invoke(socket);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.error(TAG,"requestMaximumTxDataLength exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Null-tolerant close that logs instead of throwing, so cleanup paths continue past a failing
     * close.
     */
    public final void safeClose(BluetoothSocket bluetoothSocket) {
        if (bluetoothSocket == null) {
            Logger.error(TAG, "leSocket safeClose null");
            return;
        }
        try {
            bluetoothSocket.close();
        } catch (Exception e) {
            Logger.error(TAG, "leSocket close fail Exception: " + e);
        }
    }

    /**
     * Returns the count from a single blocking read, which may be less than input.length, or -1 at
     * end of stream as InputStream reports it. Returns -7 for null or empty input, -12 without a
     * socket and -15 on IOException.
     */
    public int read2(byte[] input) {
        if (input == null || input.length == 0) {
            Logger.warn(TAG, "parameter is invalid ");
            return -7;
        }
        // Reads the field once, so the null check and the read use the same socket even if connect
        // replaces it meanwhile.
        BluetoothSocket socket = this.socket;
        if (socket == null){
            Logger.warn(TAG, "socket is invalid or disconnected " + BleUtil.maskAddress(address));
            return -12;
        }

        try {
            int readSize = socket.getInputStream().read(input);
            Logger.info(TAG,"input stream read size is " + readSize);
            return readSize;
        } catch (IOException e) {
            Logger.error(TAG,"input stream read error Exception: " + e);
            e.printStackTrace();
            return -15;
        }
    }

    /**
     * Writes the whole array in one call and returns 0; uses the same -7, -12 and -15 codes as
     * read2.
     */
    public int write2(byte[] output) {
        if (output == null || output.length == 0) {
            Logger.warn(TAG, "parameter is invalid");
            return -7;
        }
        BluetoothSocket socket = this.socket;
        if (socket == null){
            Logger.warn(TAG, "socket is invalid or disconnected " + BleUtil.maskAddress(address));
            return -12;
        }

        try {
            Logger.info(TAG,"write size is " + output.length);
            socket.getOutputStream().write(output);
            return 0;
        } catch (IOException e) {
            Logger.error(TAG,"output stream write error Exception: " + e);
            e.printStackTrace();
            return -15;
        }
    }

    /**
     * Uses the plain stream write unless this instance is restricted and the restriction is
     * currently enabled. In that case it calls a four-argument write(byte[], int, int, int) on
     * BluetoothSocket by reflection, with privateType as the last argument.
     */
    public int writeWithClassType(byte[] output, int privateType) {
        if (output == null || output.length == 0) {
            Logger.warn(TAG, "parameter is invalid");
            return -7;
        }
        BluetoothSocket socket = this.socket;
        if (socket == null){
            Logger.warn(TAG, "socket is invalid or disconnected " + BleUtil.maskAddress(address));
            return -12;
        }

        try {
            if (!restricted || !BleUtil.isRestrictEnabled(context)) {
                OutputStream stream = socket.getOutputStream();
                if (stream != null) {
                    stream.write(output);
                    Logger.info(TAG, "no restrict"  + isClient + " write size=" + output.length);
                }
                return 0;
            }

            try {
                // Result mapping: -2 becomes -20, -1 becomes -7, any other negative becomes -18,
                // and zero or more becomes 0; for example, a result of -5 gives -18.
                int writeResult = (int) ReflectUtils.invoke(BluetoothSocket.class, socket, "write", new Class[]{byte[].class, int.class, int.class, int.class}, new Object[]{output, 0, output.length, privateType});
                Logger.info(TAG,"restrict " + isClient + " write size=" + writeResult + " class_type=" + privateType);
                if (writeResult == -2) {
                    // 部分厂商OS版本会拦截写数据进行业务安全管控
                    Logger.error(TAG, "The write operation is filtered by BSP");
                    return -20;
                } else if (writeResult == -1) {
                    Logger.error(TAG, "The write param is invalid");
                    return -7;
                } else if (writeResult < 0) {
                    Logger.error(TAG, "The write operation failed");
                    return -18;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                // Every exception from the reflective branch ends here as -18, so the outer -15
                // handler is reached only from code outside this inner block.
                Logger.error(TAG, "No write method in BluetoothSocket. Exception: " + e);
                return -18;
            }
        } catch (IOException e) {
            Logger.error(TAG,"output stream write error Exception: " + e);
            e.printStackTrace();
            return -15;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Logger.info(TAG, "Client ConnState, status=" + status + ", newState=" + newState);
        String addr = gatt.getDevice().getAddress();
        if (newState == BluetoothProfile.STATE_CONNECTED) {//2
            if (this.gatt != null) {// check gatt is null
                if (addr.equals(this.address) && gattState != GATT_STATE_CONNECTED) {
                    gattState = GATT_STATE_CONNECTED;
                    Logger.debug(TAG, "request mtu and set 2m phy");
                    gatt.requestMtu(REQUESTED_MTU);
                    gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                }
            } else {
                Logger.warn(TAG, "mGatt null");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//0
            Logger.info(TAG, "Connection State is Disconnected");
            if (this.gatt != null) {// check gatt is null
                if (addr.equals(this.address)) {
                    try {
                        gatt.close();
                    } catch (Exception exception) {
                        Logger.debug(TAG, "gatt close exception:" + exception);
                    }
                    synchronized (gattLock) {
                        gattState = BluetoothProfile.STATE_DISCONNECTED;
                        gattLock.notify();
                    }
                }
            } else {
                Logger.warn(TAG, "mGatt null");
            }
        } else {
            gattState = newState;
            Logger.debug(TAG, "connection state to " + gattState);
        }
    }

    /**
     * Logging only, like onMtuChanged, onPhyUpdate and onPhyRead below; none of them change any
     * field.
     */
    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        Logger.info(TAG,"onConnectionUpdated addr="
                + BleUtil.maskAddress(gatt.getDevice().getAddress())
                + " interval="
                + interval
                + " latency="
                + latency
                + " timeout="
                + timeout
                + " status="
                + status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
    {
        Logger.info(TAG,"onMtuChanged addr="
                + BleUtil.maskAddress(gatt.getDevice().getAddress())
                + " MTU="
                + mtu + " status=" + status);
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Logger.info(TAG,"onPhyUpdate addr="
                + BleUtil.maskAddress(gatt.getDevice().getAddress())
                +" txPhy="+txPhy+" rxPhy="+rxPhy + " status="+status);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Logger.debug(TAG, "onPhyRead addr="
                + BleUtil.maskAddress(gatt.getDevice().getAddress())
                + " txPhy="+txPhy+" rxPhy="+rxPhy + " status="+status);
    }
}
