package app.ble2;

import util.BleUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

import app.proxy.Logger;

/**
 * Listens for one insecure LE L2CAP channel. The PSM read from the socket must reach the peer
 * before it can connect.
 */
public class BleL2capServer {
    public static final String TAG = "lyra-BleL2capServerSocket";
    public BluetoothServerSocket serverSocket;
    public BluetoothAdapter adapter;
    public Context context;
    /**
     * 0 means no channel is listening yet. It keeps the last PSM even after close().
     */
    public int psm = 0;

    public BleL2capServer(@NonNull Context context) {
        Objects.requireNonNull(context);
        this.context = context;
        adapter = BleUtil.getBluetoothAdapter(context);
        // Construction fails at once if the device has no Bluetooth adapter.
        Objects.requireNonNull(adapter);
        serverSocket = null;
        psm = 0;
    }

    /**
     * L2CAP CAHNNEL Listen, Obtain random PSM Code, A system select a dynamic PSM code that does not conflict.
     * By BluetoothServerSocket (hold PSM Code)
     * 调用原生机制创建一个BT Server Socket Listen，即返回一个PSM Code，如果发起侧也正确取得了这个PSM，就可以发起L2Cap连接
     */
    public int listen2() {
        Logger.info(TAG, "listen");
        int res = -1;
        try {
            // The system chooses a free dynamic PSM. Calling this again replaces the stored socket
            // and closes the previous one.
            BluetoothServerSocket previousServerSocket = serverSocket;
            serverSocket = adapter.listenUsingInsecureL2capChannel();
            if (previousServerSocket != null) {
                try {
                    previousServerSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            psm = serverSocket.getPsm();
            Logger.info(TAG, "psm: " + psm);
            res = 0;
        } catch (SecurityException e) {
            Logger.error(TAG, "security exception occur Exception: " + e);
        } catch (IOException e) {
            Logger.error(TAG, "listen() failed Exception: " + e);
        } catch (Exception e) {
            Logger.error(TAG, "Exception listen() failed " + e);
        }
        // Returns 0 on success and -1 on any failure. On failure psm keeps its previous value.
        return res;
    }

    /**
     * BluetoothL2CapSocket - Blocked Listen - to be returned
     *
     * @return the accepted socket, or null on failure
     */
    public BleL2capSocket accept2() {
        Logger.info(TAG, "accept");
        BluetoothSocket bluetoothSocket = null;
        // Works on a local copy, so a concurrent close() that sets the field to null cannot cause
        // a null dereference here.
        BluetoothServerSocket localServerSocket = serverSocket;
        if (localServerSocket == null) {
            Logger.error(TAG, "accept() failed for mServerSocket is null");
            return null;
        }
        try {
            // Blocks until a peer connects, or until close() makes this throw. Both failure paths
            // return null.
            bluetoothSocket = localServerSocket.accept();
        } catch (IOException e) {
            Logger.error(TAG, "Socket Type accept() failed: " + e);
            return null;
        }
        return new BleL2capSocket(context, bluetoothSocket);
    }

    public void close() {
        Logger.info(TAG, "close");
        BluetoothServerSocket localServerSocket = serverSocket;
        if (localServerSocket == null) {
            return;
        }
        try {
            localServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        serverSocket = null;
    }

    public int getPsm2() {
        return psm;
    }
}
