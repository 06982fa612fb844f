/*
 * Runs a BLE GATT server that hosts one primary service with two characteristics, tracks each
 * connected client's MTU and subscription state, and passes connection, subscription, write, MTU
 * and notification-sent events to BleWrapper. The expected call order is init, then
 * addPrimaryService (which opens the server and registers the service), then notifyAttribute once
 * clients are connected; closeServer and reset tear this down. The connectedDevices map is filled
 * and emptied by GattServerCallback and read by the public methods, while characteristics is
 * filled by addPrimaryService and searched by notifyAttribute. Public operations return 0 on
 * success and a negative code on failure, and all except createCharacteristicKey first require
 * init.
 */
package app.ble2;

import static android.Manifest.permission.BLUETOOTH_CONNECT;

import util.BleUtil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.proxy.Logger;

/*
 * BLE GATT - Server Role: hosts the service and notifies connected clients.
 */

public class BleGattServer {
    public static final String TAG = "lyra-BleGattServer";

    public final Context context;
    public final BluetoothManager bluetoothManager;
    private BluetoothGattServer gattServer;
    /**
     * One entry per client, added on a connected event and removed on a disconnected event; init,
     * closeServer and reset empty it. Callback methods write it and public methods read it, which
     * is why a concurrent map is used.
     */
    private final Map<BluetoothDevice, ConnectedDevice> connectedDevices = new ConcurrentHashMap<>();
    /**
     * Passed to openGattServer in addPrimaryService, so every server event for this instance goes
     * through this one object.
     */
    public final GattServerCallback callback = new GattServerCallback();
    /**
     * Set by addPrimaryService and then replaced in onServiceAdded by the object the stack reports
     * for the same UUID; notifyAttribute, onCharacteristicWriteRequest and removeService read it.
     */
    private BluetoothGattService service;

    // store characteristics together with their attribute keys
    public final Map<ServiceRecord, BluetoothGattCharacteristic> characteristics = new ConcurrentHashMap<>();

    /**
     * Set true only by init and false only by reset; closeServer leaves it true, so
     * addPrimaryService can open the server again without another init.
     */
    public boolean initialized = false;
    /**
     * Stored by init and cleared by reset.
     */
    public BleGattClientManager listener = null;

    /**
     * The manager can be null here; addPrimaryService checks for that and returns -4002.
     */
    public BleGattServer(Context context) {
        this.context = context;
        bluetoothManager = BleUtil.getBluetoothManager(this.context);
    }

    /**
     * Connected Device's Information
     */
    public class ConnectedDevice {
        private final String address;
        /**
         * Starts at 20 until onMtuChanged reports the negotiated value. notifyAttribute refuses
         * any payload longer than this, less the 3-byte header once negotiated.
         */
        public int mtu = 20;
        /**
         * Becomes true on the first onMtuChanged for this client. It decides whether
         * notifyAttribute subtracts the 3-byte header, and a CCC enable write only marks the
         * client subscribed once it is true.
         */
        public boolean mtuChanged = false;
        /**
         * Set true only by an enable write on the CCC descriptor after MTU negotiation, and set
         * false by disconnectClient. onDescriptorReadRequest reports this flag back to the client.
         */
        public boolean subscribed = false;

        public ConnectedDevice(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public int getMtu() {
            return mtu;
        }

        public boolean isMtuChanged() {
            return mtuChanged;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        /**
         * Overwrites any earlier value, so a second MTU exchange replaces the limit that
         * notifyAttribute uses.
         */
        public void updateMtu(int mtu) {
            this.mtu = mtu;
            mtuChanged = true;
        }

        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
        }
    }

    /**
     * GATT Server Callback
     */
    public class GattServerCallback extends BluetoothGattServerCallback {
        /**
         * Server: Connection state change
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // Connecting and disconnecting states skip both branches and are still reported upward
            // by the last line of this method.
            Logger.info(TAG, "Server ConnState(0- disconnect,1-ing, 2-conn, 3-disconnecting) : " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A repeated connected event keeps the existing entry with its MTU and
                // subscription state, and returns without reporting upward.
                if (connectedDevices.containsKey(device)) {
                    Logger.warn(TAG, "This device is in the server connected device list");
                    return;
                }
                // A new entry starts with MTU 20, mtuChanged false and not subscribed.
                ConnectedDevice connectedDeviceInfo = new ConnectedDevice(device.getAddress());
                connectedDevices.put(device, connectedDeviceInfo);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // receive the disconnect event of the central;
                if (!connectedDevices.containsKey(device)) {
                    Logger.warn(TAG, "disconnected device is not connected");
                    return;
                }
                connectedDevices.remove(device);
            }
            BleWrapper.logIntPair(device.getAddress(), status, newState); // To upper

        }

        /**
         * Host: query Descriptor Value - CCC (notify)
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattDescriptor descriptor) {
            Logger.debug(TAG, "onDescriptorReadRequest descriptor.getUuid() =" + descriptor.getUuid().toString());
            // Only the CCC descriptor gets an answer. A read of any other descriptor gets no
            // response from this handler.
            if (descriptor.getUuid().equals(BleUtil.getCccDescriptorUuid())) {
                byte[] returnValue;
                // Reports notifications as on only while the client is recorded as subscribed,
                // otherwise as off (two zero bytes).
                ConnectedDevice connectedDevice = connectedDevices.get(device);
                returnValue = connectedDevice != null && connectedDevice.isSubscribed()
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : new byte[]{0x00, 0x00};
                // The request offset is echoed back and the full two-byte value is sent whatever
                // the offset is.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                        returnValue);
            }
        }

        /**
         * Host: Set Descriptor Value - CCC (notify), to determine subscribe or unsubscribe
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                             boolean responseNeeded, int offset, byte[] value) {
            Logger.info(TAG, "onDescriptorWriteRequest:preparedWrite=" + preparedWrite + ", responseNeeded=" + responseNeeded);
            BluetoothGattCharacteristic mCharac = descriptor.getCharacteristic();
            Logger.info(TAG, "onDescriptorWriteRequest service " + BleUtil.maskUuid(mCharac.getService().getUuid().toString()) +
                    "descriptor " + BleUtil.maskUuid(descriptor.getUuid().toString()) + "notify " + BleUtil.maskUuid(mCharac.getUuid().toString()));

            // Descriptors outside the service whose UUID BleUtil.getLyraServiceUuid returns are
            // ignored. The client gets no response even when responseNeeded is true.
            if (!BleUtil.getLyraServiceUuid().equals(mCharac.getService().getUuid())) {
                Logger.error(TAG, "not lyra service" + BleUtil.maskAddress(device.getAddress()));
                return;
            }

            // Check whether client is recorded
            ConnectedDevice connectedDevice = connectedDevices.get(device);
            // A write from a device that has no connected event recorded is dropped without a
            // response.
            if (connectedDevice == null) {
                Logger.error(TAG, "no connection for device " + BleUtil.maskAddress(device.getAddress()));
                return;
            }

            // The written bytes are echoed back as acknowledged before the subscription decision
            // below is made.
            if (responseNeeded) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }

            // Only an exact match with ENABLE_NOTIFICATION_VALUE counts as subscribe. The
            // indication-enable and disable values both give false.
            final boolean subscribe = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // An enable write that arrives before onMtuChanged is acknowledged and reported upward
            // as true, but it does not mark the client subscribed; a later enable write after MTU
            // negotiation is needed for that. In this method subscribed only ever moves from false
            // to true.
            if (subscribe && !connectedDevice.isSubscribed() && connectedDevice.isMtuChanged()) {
                Logger.info(TAG, "Lyra Service is Subscribed, Server connect");
                // A direct, non-auto connect from the server side, made once per subscription.
                // After it the preferred PHY is set to LE 2M for both transmit and receive, with
                // option 0.
                gattServer.connect(device, false);
                connectedDevice.setSubscribed(true);
                gattServer.setPreferredPhy(device, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, 0);
            }
            // report the subscription state upward
            BleWrapper.logFlag(device.getAddress(), mCharac.getService().getUuid().toString(), mCharac.getUuid().toString(), subscribe);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId,
                                                 final BluetoothGattCharacteristic characteristic,
                                                 final boolean preparedWrite, final boolean responseNeeded,
                                                 final int offset, final byte[] value) {
            // Writes from devices not in connectedDevices are dropped without a response, even
            // when responseNeeded is true.
            ConnectedDevice connectedDeviceInfo = connectedDevices.get(device);
            if (connectedDeviceInfo == null) {
                Logger.error(TAG, "connectedDeviceInfo null. not connected");
                return;
            }

            // determine it is LYRA WRITE operation
            if (!characteristic.getUuid().equals(BleUtil.getLyraCharacteristicUuid())) {
                // Logs the characteristic's stored value, not the bytes that were just written.
                Logger.warn(TAG, "Not Lyra Value=" + (characteristic.getValue() == null ? "null"
                        : HexUtils.hexDump(characteristic.getValue(), 0, characteristic.getValue().length)));
                return;
            }

            // hand the written packet to the upper layer
            BleWrapper.logPacket(device.getAddress(), requestId, service.getUuid().toString(),
                            characteristic.getUuid().toString(), value);

            // The packet is passed upward before the response is sent, and the written bytes and
            // offset are echoed back.
            if (responseNeeded) {
                // send RESPONSE back
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

        /**
         * after the setting of DESCRIPTOR, client's MTU might change,
         * MTU Exchange Response Received
         */
        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Logger.info(TAG, "GattServer, onMtuChanged, mtu=" + mtu);
            ConnectedDevice connectedDeviceInfo = connectedDevices.get(device);
            if (connectedDeviceInfo != null) {
                // From now on notifyAttribute allows mtu minus 3 bytes. For example, a negotiated
                // mtu of 185 allows payloads of up to 182 bytes.
                connectedDeviceInfo.updateMtu(mtu);
                BleWrapper.logNamed(connectedDeviceInfo.getAddress(), mtu);
            } else {
                Logger.warn(TAG, "connectedDeviceInfo is null after Mtu Changed");
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            // Only the status of clients that are still recorded is forwarded. A client that
            // disconnected before this event gets only an error log.
            if (connectedDevices.containsKey(device)) {
                BleWrapper.logInfoInt(device.getAddress(), status);
            } else {
                Logger.error(TAG, "device is not in connected List");
            }
        }

        @Override
        public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            Logger.info(TAG, "onPhyUpdate txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Logger.info(TAG, "onServiceAdded, status = " + status +
                            ", service uuid = " + service.getUuid().toString() +
                            ", service instanceId = " + service.getInstanceId() +
                            ", service type = " + service.getType()
            );
            // addService completes asynchronously. The stack's copy of the service, with its
            // assigned instance id, replaces the locally built object so that removeService later
            // passes the registered instance.
            if (service.getUuid().equals(BleGattServer.this.service.getUuid())) {
                BleGattServer.this.service = service;
            }
        }
    }

    // ------------ BLE Operation ---------------

    public int closeServer() {
        if (!initialized) {
            Logger.error(TAG, "BleGattServer not initiated");
            return -2; // BleGattServer not initiated
        }

        if (!BleUtil.hasPermission(context, BLUETOOTH_CONNECT)) {
            return -4;
        }

        if (gattServer != null) {
            characteristics.clear();
            connectedDevices.clear();
            removeService();
            gattServer.close();
            gattServer = null;
        }
        return 0;
    }

    /**
     * Clears the listener and both maps, closes the server, and then drops initialized so that
     * init can succeed again. The result of closeServer is not checked.
     */
    public int reset() {
        if (!initialized) {
            Logger.error(TAG, "BleGattServer not initiated");
            return -2; // BleGattServer not initiated
        }

        listener = null;
        connectedDevices.clear();
        characteristics.clear();
        closeServer();
        initialized = false;

        return 0;
    }


    @SuppressLint("MissingPermission")
    public int disconnectClient(@NonNull String address) {
        Objects.requireNonNull(address);

        if (!initialized) {
            Logger.error(TAG, "BleGattServer not initiated");
            return -2; // BleGattServer not initiated
        }

        if (!BleUtil.hasPermission(context, BLUETOOTH_CONNECT)) {
            return -4;
        }

        // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed address
        // rather than returning null.
        BluetoothAdapter adapter = BleUtil.getBluetoothAdapter(context);
        if (adapter == null) {
            Logger.error(TAG, "BluetoothAdapter is null in disconnectClient");
            return -6;
        }

        // if device is not exist
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            Logger.error(TAG, "Device is null");
            return -3001;
        }

        // BLE GATT SERVER, Check connected device lists
        ConnectedDevice connectedDevice = connectedDevices.get(device);
        // A device the server never saw connect returns -3001, the same code used for a null
        // device.
        if (connectedDevice == null || connectedDevice.address == null) {
            return -3001;
        }
        // The entry stays in connectedDevices until onConnectionStateChange reports the
        // disconnect; only its subscribed flag is cleared right away.
        gattServer.cancelConnection(device);
        connectedDevice.setSubscribed(false);
        return 0;
    }

    /**
     * Create the attribute key of a characteristic
     *
     * @param characteristicUuid
     * @param properties         characteristic properties
     */
    public synchronized ServiceRecord createCharacteristicKey(
            @NonNull UUID characteristicUuid, int properties) {
        // Every key is built with PERMISSION_WRITE and no initial value, whatever the properties.
        // Only the caller's properties vary between keys.
        return new ServiceRecord(characteristicUuid, properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE, null /* no initial value */);
    }

    /**
     * Create a new GATT Characteristic
     *
     * @param attrKey BLE attribute key information
     */
    @NonNull
    private synchronized BluetoothGattCharacteristic createCharacteristic(
            @NonNull ServiceRecord attrKey) {

        Objects.requireNonNull(attrKey);

        // The key's flags become the characteristic's properties and its getPower value becomes
        // its permissions.
        BluetoothGattCharacteristic newChar = new BluetoothGattCharacteristic(attrKey
                .getUuid(), attrKey.getFlags(), attrKey.getPower());

        // A characteristic that can notify gets a readable and writable CCC descriptor, which is
        // what onDescriptorReadRequest and onDescriptorWriteRequest serve. Without the notify bit,
        // clients have no descriptor through which to subscribe.
        if ((attrKey.getFlags() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            Logger.info(TAG, "attribute propertyCanNotify, add CCC Descriptor");
            BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(
                    BleUtil.getCccDescriptorUuid(), BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ);
            newChar.addDescriptor(ccc);
        }
        return newChar;
    }


    /**
     * Initialize GATT Server
     *
     * @param listener 供本地通知上层GATT SERVER发生变化的Listener
     */
    public int init(BleGattClientManager listener) {
        // A second init without reset returns -3. init does not open a server; addPrimaryService
        // does.
        if (initialized) {
            Logger.error(TAG, "BleGattServer already initiated");
            return -3;
        }

        // Drops any server reference without closing it, so only the state from this point on is
        // tracked.
        gattServer = null;
        this.listener = listener;
        connectedDevices.clear();
        characteristics.clear();

        initialized = true;   //  set initialized to true
        return 0;
    }

    /**
     * Send GATT Attribute Notification to Client Device
     *
     * @param macAddress           Client mac address（target device）to output
     * @param serviceUuid          Serivce UUID
     * @param attributeUuid        Attribute UUID (Characteristic Uuid)
     * @param value                数据内容
     */
    public synchronized int notifyAttribute(@NonNull final String macAddress,
                                            @NonNull final String serviceUuid,
                                            @NonNull final String attributeUuid,
                                            @NonNull final byte[] value) {
        // Checks run in this order and return the first failure: -2 not initialized, -4 no connect
        // permission, -4004 service mismatch, -6 no adapter, -4005 unknown client, -4006 payload
        // too long, -3005 send failed, -4007 no characteristic matched. The subscribed flag plays
        // no part; only presence in connectedDevices is checked.
        Objects.requireNonNull(macAddress);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(attributeUuid);
        Objects.requireNonNull(value);


        if (!initialized) {
            Logger.error(TAG, "BleGattServer not initiated");
            return -2; // BleGattServer not initiated
        }

        if (!BleUtil.hasPermission(context, BLUETOOTH_CONNECT)) {
            return -4;
        }

        // Service Uuid
        if (!serviceUuid.equals(service.getUuid().toString())) {
            Logger.error(TAG, "notifyAttribute: serviceUuid is not target service uuid");
            return -4004;
        }

        BluetoothAdapter adapter = BleUtil.getBluetoothAdapter(context);
        if (adapter == null) {
            Logger.error(TAG, "BluetoothAdapter is null in notifyAttribute");
            return -6;
        }
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);

        // Gatt Server Mode
        ConnectedDevice connectedDevice = connectedDevices.get(device);
        if (connectedDevice == null) {
            Logger.error(TAG, "notifyAttribute: the device is not connected");
            return -4005;
        }


        // With a negotiated mtu of 247 the limit is 244, so a 245-byte value returns -4006.
        int totalLen = value.length;
        // Compares the payload against the stored MTU, less the 3-byte header once negotiated.
        // With the default of 20, a 21-byte value returns -4006.
        if (totalLen > (connectedDevice.isMtuChanged() ? connectedDevice.getMtu() - 3 : connectedDevice.getMtu())) {
            Logger.error(TAG, "notifyAttribute: MTU is too large");
            return -4006;
        }


        boolean notifySuccess = false;
        // Matches attributeUuid against the lowercase UUID strings of every stored characteristic.
        // Every match is notified, and the first failed send stops the loop.
        for (BluetoothGattCharacteristic characteristic : characteristics.values()) {
            if (characteristic.getUuid() == null) {
                Logger.debug(TAG, "gatt get Characteristic uuid is null");
                continue;
            }
            if (characteristic.getUuid().toString().equals(attributeUuid)) {
                characteristic.setValue(value);
                // Passing false sends a notification without asking the client for confirmation;
                // onNotificationSent later reports the status.
                notifySuccess = gattServer.notifyCharacteristicChanged(device, characteristic, false);
                if (!notifySuccess) {
                    Logger.error(TAG, "notify characteristic changed fail");
                    return -3005;
                }
            }
        }

        // notifySuccess can only still be false here if no characteristic matched, because a
        // failed send has already returned -3005.
        if (!notifySuccess) {
            Logger.error(TAG, "do not find the BluetoothGattCharacteristic " + attributeUuid);
            return -4007;
        }
        return 0;
    }

    /**
     * 在本地运行Gatt Server，后续由Remote BLE端发起读写操作，Gatt Server要清楚2个Characteristic特征的不同操作
     *
     * @param serviceUuid         本地Service UUID
     * @param readCharUuid        读特征 UUID
     * @param readCharAuthority   读特征权限 (Authority ??)
     * @param writeCharUuid       写特征 UUID
     * @param writeCharAuthority  写特征权限 (Authority ??)
     */
    public synchronized int addPrimaryService(@NonNull final String serviceUuid,
                                              @NonNull final String readCharUuid,
                                              final int readCharAuthority,
                                              @NonNull final String writeCharUuid,
                                              final int writeCharAuthority) {
        // Builds the service and both characteristics, stores them in characteristics, closes any
        // earlier server, opens a new one and registers the service. An early return leaves the
        // steps already taken in place. UUID.fromString throws IllegalArgumentException for a
        // malformed UUID string.
        Logger.info(TAG, "addPrimaryService enter");
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(readCharUuid);
        Objects.requireNonNull(writeCharUuid);

        if (!initialized) {
            Logger.error(TAG, "BleGattServer not initiated");
            return -2; // BleGattServer not initiated
        }

        if (!BleUtil.hasPermission(context, BLUETOOTH_CONNECT)) {
            return -4;
        }

        /////////////////////////////////////////////////////
        // 创建 BluetoothGattService
        /////////////////////////////////////////////////////

        service = new BluetoothGattService(UUID.fromString(serviceUuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // create GATT Characteristic::: READ
        ServiceRecord attrKey = createCharacteristicKey(UUID.fromString(readCharUuid),
        readCharAuthority);
        BluetoothGattCharacteristic readCharacteristic = createCharacteristic(attrKey);
        Logger.debug(TAG, "add GattChar=" + attrKey.getUuid());

        // -4001 means the stack refused the characteristic; the read characteristic is stored only
        // after it has been added.
        if (!service.addCharacteristic(readCharacteristic)) {
            Logger.error(TAG, "failed to add GattChar = " + readCharacteristic.getUuid().toString());
            return -4001;
        }

        characteristics.put(attrKey, readCharacteristic);

        // create GATT Characteristic::: WRITE
        attrKey = createCharacteristicKey(UUID.fromString(writeCharUuid), writeCharAuthority);
        BluetoothGattCharacteristic writeCharacteristic = createCharacteristic(attrKey);
        Logger.info(TAG, "add GattChar=" + attrKey.getUuid());
        if (!service.addCharacteristic(writeCharacteristic)) {
            Logger.error(TAG, "failed to add GattChar = " + writeCharacteristic.getUuid().toString());
            return -4001;
        }

        characteristics.put(attrKey, writeCharacteristic);

        /////////////////////////////////////
        // 创建  GATT service Server
        ////////////////////////////////////

        try {
            // Any previous server is closed before a new one is opened. An exception during close
            // is only logged, so opening still goes ahead.
            if (gattServer != null) {
                Logger.error(TAG, "to assure GattServer was closed");
                gattServer.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception occurs: " + e.getMessage());
        }
        if (bluetoothManager == null) {
            Logger.error(TAG, "mBluetoothManager is null");
            return -4002;
        }

        // try the hidden openGattServer overload with a transport argument via reflection
        try {
            // Looks for an openGattServer overload that also takes a transport and passes
            // TRANSPORT_LE through it. If that method is missing, inaccessible or throws, the
            // two-argument public overload is used instead. Other exceptions, such as a
            // SecurityException from getMethod, are not caught here.
            Method methodOpenGattServer = bluetoothManager.getClass().getMethod("openGattServer", new Class[]{Context.class, BluetoothGattServerCallback.class, int.class});
            gattServer = (BluetoothGattServer) methodOpenGattServer.invoke(bluetoothManager, context,
                    callback, BluetoothDevice.TRANSPORT_LE);
            Logger.warn(TAG, "Invoke get gattServer successful");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException noSuchMethodE) {
            Logger.error(TAG, "Invoke get gattServer error, use general function" + noSuchMethodE);
            gattServer = bluetoothManager.openGattServer(context, callback);
        }

        // Either path can leave gattServer null, and both cases end with -4002.
        if (gattServer == null) {
            Logger.error(TAG, "fatal error. openGattServer failed !");
            return -4002;
        }

        /////////////////////////////////////////
        // 添加 Gatt Service (至BLE 服务)
        /////////////////////////////////////////
        if (!gattServer.addService(service)) {
            Logger.error(TAG, "GattServer adding GATT service failed");
            return -4003;
        }

        return 0;
    }

    /**
     * remove GATT service that has added before, service uuid need add to init.
     *
     * @return error code
     */
    public int removeService() {
        // The log runs before the initialized check, so it appears even when the method then
        // returns -2.
        if (service != null) {
            Logger.info(TAG, "Remove GattService. service uuid = " + service.getUuid().toString() +
                    ", service instanceId = " + service.getInstanceId() +
                    ", service type = " + service.getType());
        }
        if (!initialized) {
            Logger.error(TAG, "BleGattServer not initiated");
            return -2; // BleGattServer not initiated
        }

        if (!BleUtil.hasPermission(context, BLUETOOTH_CONNECT)) {
            return -4;
        }

        // Local copies mean the null check and the removal use the same references, even if
        // closeServer clears gattServer in the meantime.
        BluetoothGattServer localGattServer = gattServer;
        BluetoothGattService registeredGattService = service;
        if (registeredGattService == null || localGattServer == null) {
            Logger.error(TAG, "registeredGattService or gattServer is null");
            return -4009;
        }
        // On success removal is requested from the stack; the service field keeps its object
        // afterwards.
        if (!localGattServer.removeService(registeredGattService)) {
            Logger.error(TAG, "GattServer removing GATT service failed");
            return -4008;
        }
        return 0;
    }

}
