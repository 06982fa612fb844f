/*
 * Manages a second data channel for a device over an Android local socket. connect and
 * connectWithType mark the device as connecting and start a ConnectionThread. That thread listens
 * on a LocalServerSocket, waits for one client, stores the socket and streams on the
 * OtherDeviceInfo, starts a ReceiveDataThread and reports state 4. The receive thread wraps each
 * chunk it reads in a type-1 BleDataPacket for the device's DataSendHandler, and when its loop
 * ends it tears the channel down and removes the device. Threads share connectingDevice as the
 * busy guard, connectionThread as a single pending-accept slot, and the volatile stopped and
 * connectType flags.
 */
package app.bluetooth.dispatch;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import app.bluetooth.command.BleDataPacket;
import app.bluetooth.command.DataSendHandler;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OtherChannelManager {

    public static final String TAG = XLog.UDSDK_TAG + "Otherchannel";
    public BluetoothEngine2 deviceManager;
    public ConnectionThread connectionThread;
    /**
     * Set by markStopped and read by the receive loop once per pass, so it only takes effect
     * between reads; startReceiveThread and the loop's exit both reset it to false.
     */
    public volatile boolean stopped = false;
    /**
     * Non-null means busy: set by connect, connectWithType and the ConnectionThread constructor,
     * and cleared only in disconnectDevice, so it stays set for the whole life of a successful
     * connection, not just during accept.
     */
    public OtherDeviceInfo connectingDevice;
    /**
     * Stays 0 unless connectWithType sets it; connect leaves any earlier value in place, and a
     * value above 1 is reset to 0 only when a receive thread exits.
     */
    public volatile int connectType = 0;


    public OtherChannelManager(@NonNull BluetoothEngine2 deviceManager) {
        this.deviceManager = deviceManager;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Turns the status codes taken by syncConnectionStatus into log text; 3 and out-of-range codes
     * both read as unknown, the latter with trailing dots so the two can be told apart in logs.
     */
    public static String describeStatus(int stat) {
        String status = "unknown";
        switch (stat) {
            case 0:
                status = "plugged in,but bt not conn";
                break;
            case 1:
                status = "plugged in,and bt(mma) conn";
                break;
            case 2:
                status = "plugged out";
                break;
            case 3:
                status = "unknown";
                break;
            default:
                status = "unknown...";
                break;
        }

        return status;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Shares the manager's lock with disconnectDevice and writeData. A busy manager just logs and
     * returns. Otherwise the auth stage is reset to 0 before the thread starts. If
     * startConnectThread then refuses because a thread already exists, connectingDevice is still
     * left set.
     */
    public synchronized void connect(OtherDeviceInfo info){
        if (isConnecting()) {
            XLog.e(TAG,"Current Connecting Device"+connectingDevice+" compare to "+info);
            return ;
        }
        info.setAuthStage(0);
        connectingDevice = info;
        startConnectThread(info);
    }

    /**
     * The type must be stored before startConnectThread, because the ConnectionThread constructor
     * reads connectType to choose its socket name; for example type 2 makes it listen on
     * SDK_LocalSocketAddress2.
     */
    public synchronized void connectWithType(OtherDeviceInfo info, int type){
        if (isConnecting()) {
            XLog.e(TAG,"Current Connecting Device"+connectingDevice+" compare to "+info);
            return ;
        }
        info.setAuthStage(0);
        connectingDevice = info;
        connectType = type;
        startConnectThread(info);
    }

    /**
     * Releases resources from the reading side outward: input, output, socket, then server socket.
     * Each failure is logged and the field is still nulled, so one failing close does not stop the
     * rest. Fields that are already null are skipped, so a second call closes nothing, but state 0
     * is still reported every time.
     */
    public synchronized void disconnectDevice(OtherDeviceInfo info) {
        if (info == null) {
            XLog.e(TAG, "disconnectOtherChannelDevice. deviceInfo null");
            return;
        }

        XLog.i(TAG, "-disconnectOtherChannelDevice- device : " + (info == null ? "null" : info.getDeviceName()));


        if (info.getOtherChannelInputStream() != null) {
            try {
                // Shutting down input first lets a read blocked in ReceiveDataThread return, so
                // that thread can leave its loop.
                if (info.getOtherChannelSocket()!=null)
                    info.getOtherChannelSocket().shutdownInput();
                info.getOtherChannelInputStream().close();
            } catch (Exception e) {
                XLog.e(TAG, "OtherChannelInputStream close", e);
                e.printStackTrace();
            }

            info.setOtherChannelInputStream(null);
        }

        if (info.getOtherChannelOutputStream() != null) {
            try {
                info.getOtherChannelOutputStream().close();
            } catch (Exception e) {
                XLog.e(TAG, "OtherChannelOutputStream close", e);
                e.printStackTrace();
            }

            info.setOtherChannelOutputStream(null);
        }

        if (info.getOtherChannelSocket() != null) {
            try {
                info.getOtherChannelSocket().close();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "OtherChannelSocket close", e);
            }
            info.setOtherChannelSocket(null);
        }

        if (info.getOtherChannelServerSocket() != null) {
            try {
                info.getOtherChannelServerSocket().close();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "OtherChannelServerSocket close", e);
            }
            info.setOtherChannelServerSocket(null);
        }

        connectingDevice = null;

        // State 0 is reported through the engine's manager; ConnectionThread reports 4 after a
        // successful accept.
        deviceManager.otherChannelManager().onConnectionChanged(info, 0);
    }

    /**
     * Only asks the receive loop to exit at its next check; a read that is already blocked is not
     * interrupted.
     */
    public final void markStopped() {
        this.stopped = true;
    }

    public OtherDeviceInfo getConnectingDevice() {
        return connectingDevice;
    }


    public boolean isConnecting() {
        XLog.i(TAG, "-isOtherChannelDeviceConnecting- mConnectingOtherChannelDevice : " + connectingDevice);

        return (connectingDevice != null);
    }


    /**
     * Runs on the receive thread for each non-empty chunk; null input is logged and dropped. The
     * DataSendHandler is created once per device and stored on it, so later chunks reuse it until
     * a status-2 sync releases it.
     */
    public void onDataReceived(OtherDeviceInfo device, byte[] data) {
        if (device == null || data == null) {
            XLog.e(TAG, "-onOtherChannelDataNotification- Wrong param");
            return;
        }

        final int dataLen = data.length;
        XLog.i(TAG, "OC_RCV::data:["
                + CHexConver.byte2HexStr(data, dataLen)
                + "]");

        BleDataPacket packet = new BleDataPacket();
        packet.setType(1);
        packet.setData(data);

        DataSendHandler sendHandler = device.getSendDataHandler();
        if (sendHandler == null) {
            sendHandler = new DataSendHandler(deviceManager, device);
            device.setSendDataHandler(sendHandler);
        }

        sendHandler.handlePacket(packet);
    }

    /**
     * connectionThread acts as a one-slot guard that the thread clears itself once accept
     * finishes, whether it succeeded or failed; a call made while accept is still pending only
     * logs.
     */
    public final void startConnectThread(OtherDeviceInfo info) {
        XLog.i(TAG, "-startConnectOtherChannel- device : " + info.getDeviceName()
                + ", mConnectionThread : " + connectionThread + ", mConnectingOtherChannelDevice:" + connectingDevice);
        if (connectionThread == null) {
            connectionThread = new ConnectionThread(info);
            connectionThread.start();
        } else {
            XLog.e(TAG, "-startConnectOtherChannel-  system busy task already exist.");
        }
    }


    /**
     * Allows one receive thread per device, tracked on the OtherDeviceInfo and cleared by the
     * thread on exit. stopped is cleared first so an old stop request does not end the new thread
     * at once.
     */
    public final void startReceiveThread(OtherDeviceInfo deviceInfo) {
        if (deviceInfo.getReceiveOtherChannelDataThread() == null) {
            stopped = false;
            Thread RfcommChannelReadThread = new ReceiveDataThread(deviceInfo);
            deviceInfo.setReceiveOtherChannelDataThread(RfcommChannelReadThread);
            RfcommChannelReadThread.start();
        }
    }


    /**
     * Drops the reference only; a running thread is neither stopped nor interrupted, so a pending
     * accept keeps waiting.
     */
    public void clearConnectionThread() {
        if (connectionThread != null)
            connectionThread = null;
    }


    /**
     * Statuses 0 and 1 both connect. Status 2 disconnects, releases and clears the send handler,
     * then removes the device. Status 3 is only logged. The result is 1 only for a null device and
     * otherwise 0, even when connect was refused as busy.
     */
    public int syncConnectionStatus(OtherDeviceInfo devInfo, int connectionStatus) {
        if (devInfo == null) {
            XLog.e(TAG, "-syncUSBDongleConnectionStatus- Wrong param");
            return 1;
        }

        XLog.i(TAG, "-syncUSBDongleConnectionStatus: " + describeStatus(connectionStatus));
        switch (connectionStatus) {
            case 0:
                connect(devInfo);
                break;
            case 1:
                connect(devInfo);
                break;
            case 2:
                disconnectDevice(devInfo);

                DataSendHandler sendHandler = devInfo.getSendDataHandler();
                if (sendHandler != null) {
                    sendHandler.release();
                    devInfo.setSendDataHandler(null);
                }
                deviceManager.getDeviceManager().removeOtherDevice(devInfo);
                break;
            case 3:
                XLog.e(TAG, "error!!!");
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Same as syncConnectionStatus except that connects carry the type, and status 2 also calls
     * markStopped so a still-running receive loop exits at its next check.
     */
    public int syncConnectionStatusWithType(OtherDeviceInfo devInfo, int connectionStatus, int type) {
        if (devInfo == null) {
            XLog.e(TAG, "-syncUSBDongleConnectionStatus- Wrong param");
            return 1;
        }

        XLog.i(TAG, "-syncUSBDongleConnectionStatus: " + describeStatus(connectionStatus));
        switch (connectionStatus) {
            case 0:
                connectWithType(devInfo, type);
                break;
            case 1:
                connectWithType(devInfo, type);
                break;
            case 2:
                disconnectDevice(devInfo);

                DataSendHandler sendHandler = devInfo.getSendDataHandler();
                if (sendHandler != null) {
                    sendHandler.release();
                    devInfo.setSendDataHandler(null);
                }
                deviceManager.getDeviceManager().removeOtherDevice(devInfo);
                markStopped();
                break;
            case 3:
                XLog.e(TAG, "error!!!");
                break;
            default:
                break;
        }
        return 0;
    }

    public class ReceiveDataThread extends Thread {
        public OtherDeviceInfo device;

        public ReceiveDataThread(OtherDeviceInfo deviceInfo) {
            super("ReceiveOtherChannelDataThread-" + deviceInfo.getDeviceName());
            this.device = deviceInfo;
        }

        @Override
        public void run() {
            XLog.i(TAG, "ReceiveOtherChannelDataThread-" + this.device.getDeviceName()
                    + ",ThreadID:[" + Thread.currentThread().getId() + "] started."
            );

            // The buffer is reused for every read, so each chunk is copied into its own exact-size
            // array, e.g. a 20-byte read becomes a 20-byte array, before the next read overwrites
            // the buffer.
            int bufLen = 4096;
            byte[] buffer = new byte[bufLen];
            while (true) {
                if (stopped) {
                    XLog.w(TAG, "ReceiveOtherChannelDataThread active exit");
                    break;
                }

                if (device == null) {
                    XLog.w(TAG, "ReceiveOtherChannelDataThread mDevice null");
                    break;
                }

                // This is only logged: the read below then throws on the null stream, and the
                // catch ends the loop.
                if (this.device.getOtherChannelInputStream() == null) {
                    XLog.w(TAG, "ReceiveOtherChannelDataThread mOtherChannelInputStream null");
                }

                //receive data.
                try {
                    int readCount = this.device.getOtherChannelInputStream().read(buffer);
                    // -1 means the peer closed the socket. A zero-byte read is answered with a 30
                    // ms sleep instead of an immediate retry.
                    if (readCount < 0) {
                        break;
                    }
                    if (readCount <= 0) {
                        Thread.sleep(30L);
                    } else {
                        byte[] data = new byte[readCount];
                        System.arraycopy(buffer, 0, data, 0, readCount);

                        onDataReceived(device, data);
                    }
                } catch (Exception e) {
                    if (this.device.getOtherChannelInputStream() == null) {
                        XLog.e(TAG, "mOtherChannelInputStream null");
                    }

                    XLog.e(TAG, "-ReceiveOtherChannelDataThread- have an exception : " + e.toString());
                    e.printStackTrace();
                    break;
                }

                // Ends the loop once disconnectDevice on another thread has cleared the stream.
                if (this.device.getOtherChannelInputStream() == null) {
                    break;
                }
            }

            if (stopped) {
                stopped = false;
            }

            // Teardown runs however the loop ended. It clears the device's thread field so a later
            // startReceiveThread can create a new one. It resets connectType above 1 so the next
            // ConnectionThread uses the default name unless connectWithType sets it again.
            disconnectDevice(device);
            deviceManager.getDeviceManager().removeOtherDevice(device);
            this.device.setReceiveOtherChannelDataThread(null);
            device = null;

            if (connectType > 1) {
                connectType = 0;
            }

            XLog.i(TAG, "ReceiveOtherChannelDataThread,ThreadID:[" + Thread.currentThread().getId() + "] exited.");
        }
    }

    public class ConnectionThread extends Thread {
        public OtherDeviceInfo device;
        public static final String DEFAULT_SOCKET_NAME = "SDK_LocalSocketAddress";
        public String socketName = DEFAULT_SOCKET_NAME;
        public LocalServerSocket serverSocket;
        public LocalSocket socket;
        public InputStream inputStream;
        public OutputStream outputStream;

        /**
         * Also claims connectingDevice, and reads connectType once here, so a later change does
         * not affect this thread's socket name.
         */
        public ConnectionThread(OtherDeviceInfo Info) {
            super("ConnectionThread-" + Info.getDeviceName());
            device = Info;
            connectingDevice = Info;

            // Connection types above 1 listen on their own numbered socket address.
            if (connectType > 1) {
                socketName +=  connectType;
            }
        }


        /**
         * Returns 0 once one client has connected and its streams are obtained. Any exception
         * closes whatever was opened and returns 5. The server socket is stored on the device
         * before the blocking accept, so disconnectDevice can reach it while accept is pending.
         */
        public final int acceptConnection(String socketName) {
            int retValue = 0;
            try {
                serverSocket = new LocalServerSocket(socketName);
                device.setOtherChannelServerSocket(serverSocket);
                socket = serverSocket.accept();
                XLog.i(TAG, "===>LocalServerSocket accept ret");

                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                retValue = 0;
            } catch (Exception e) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e1) {
                    XLog.e(TAG, "spp connect close exception : " + e1.getMessage());
                }

                XLog.e(TAG, "spp connect occurred exception : " + e.getMessage());
                retValue = 5;
            }

            return retValue;
        }

        @Override
        public synchronized void run() {
            XLog.i(TAG, "connect start. mDevice : " + device);

            if (device != null) {
                int ret = 0;

                ret = acceptConnection(socketName);


                // Cleared before the result is checked, so both the failure and the success path
                // start with command auth off.
                this.device.setAuthWithCommand(false);
                if (ret != 0) {
                    XLog.e(TAG, "OtherConnect failed.");

                    disconnectDevice(device);

                    // Clearing the slot on failure lets a later connect start a fresh thread;
                    // disconnectDevice above has already released connectingDevice.
                    connectionThread = null;
                    return;
                }

                connectionThread = null;

                XLog.i(TAG, "OtherConnect ok.");

                device.setOtherChannelServerSocket(serverSocket);
                device.setOtherChannelSocket(socket);
                device.setOtherChannelInputStream(inputStream);
                device.setOtherChannelOutputStream(outputStream);

                // Reading starts before state 4 is reported, so data can flow as soon as listeners
                // react.
                startReceiveThread(device);

                deviceManager.otherChannelManager().onConnectionChanged(device, 4);
            }

            XLog.i(TAG, "ConnectionThread exit");
        }
    }

    /**
     * Shares the manager's lock with connect and disconnectDevice. Returns 60929 for a null device
     * or data or a missing output stream, 3 if the write throws, and 0 on success. Only the first
     * 50 bytes are logged.
     */
    public synchronized int writeData(OtherDeviceInfo devInfo, byte[] data) {
        if(data != null && devInfo != null){
            XLog.i(TAG, "OC_SEND::data(50Bytes) ["
                    + CHexConver.byte2HexStr(data, data.length <= 50 ? data.length : 50)
                    + "]");
            if (devInfo.getOtherChannelOutputStream() == null) {
                XLog.w(TAG, "otherChannelOutputStream is null.");
                return 60929;
            }

            try {
                int target = devInfo.getTarget();
                // A target other than 0 or 1 is only logged and is still sent as the prefix byte.
                if (target != 0 && target != 1) {
                    XLog.w(TAG, "writeDataToOtherChannelDevice target invalid:" + target);
                }

                XLog.i(TAG, "writeDataToOtherChannelDevice target:" + target);

                // The payload is prefixed with one target byte.
                byte[] newData = new byte[1 + data.length];
                // For example, target 1 with data {0xAA, 0xBB} gives {0x01, 0xAA, 0xBB}, written
                // in a single call.
                newData[0] = CHexConver.intToByte(target);
                System.arraycopy(data, 0, newData, 1, data.length);

                devInfo.getOtherChannelOutputStream().write(newData);
            } catch (Exception e) {
                XLog.w(TAG, "-writeDataToOtherChannelDevice- have an exception : " + e.toString());
                e.printStackTrace();
                return 3;
            }
        }else{
            XLog.w(TAG, "data is null.");
            return 60929;
        }

        return 0;
    }

}
