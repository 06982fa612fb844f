package app.bellabex;

import java.util.UUID;

import app.bluetooth.callback.BleResponse;
import app.logging.LogHelper;
import bleclient.BleSession;
import bleuuid.BleUuids;
import callback3.StepCallback;
import result.ErrorInfo;
import result.ResultCallback;
import securebluetooth.ConnectorCallback;
import securebluetooth.DeviceConnector;

/**
 * Base of the secure BLE login connectors. A connector runs its steps from processStep1 once it is
 * started: step 1 opens the notifications of the data characteristic (CHAR_NOTIFY_UUID), step 2
 * those of the command characteristic (CHAR_WRITE_UUID); then the subclass writes its commands and
 * exchanges channel packets (sendPacket / onChannelRead). The flow ends with finish, which reports
 * the code and bundle to the ConnectorCallback.
 */
public abstract class BellaBexConnectorBase extends DeviceConnector {
    private static final String TAG = "BellaBexConnectorBase";

    public BellaBexConnectorBase(ConnectorCallback connectorCallback) {
        super(connectorCallback);
    }

    /** First step of the flow; run when the connector is started. */
    public abstract void processStep1();

    /** A whole packet the device sent on channel. */
    public abstract void onChannelRead(byte[] value, int channel);

    @Override
    public void start(String mac) {
        this.mac = mac;
        processStep1();
    }

    public boolean isAborted() {
        return isCanceled();
    }

    public String getAddress() {
        return getMac();
    }

    /** Step 1: open the notifications of the data characteristic. */
    public void requestStep1(StepCallback callback) {
        BleSession.getInstance().openNotify(getAddress(), BleUuids.SERVICE_UUID, BleUuids.CHAR_NOTIFY_UUID, callback);
    }

    /** Step 2: open the notifications of the command characteristic. */
    public void requestStep2(StepCallback callback) {
        BleSession.getInstance().openNotify(getAddress(), BleUuids.SERVICE_UUID, BleUuids.CHAR_WRITE_UUID, callback);
    }

    /**
     * A notification of the data characteristic. The channel packet framing of this protocol is
     * not known here, so no packet is put together and onChannelRead is not reached.
     */
    public void onCharacteristicNotify(UUID service, UUID characteristic, byte[] value) {
        LogHelper.logWarning(TAG + " channel packet framing not available, notify dropped");
    }

    /**
     * Sends value as one packet on channel. The channel packet framing of this protocol is not
     * known here, so nothing is sent and false is returned (the caller ends the flow).
     */
    public boolean sendPacket(byte[] value, int channel, BleResponse response) {
        LogHelper.logWarning(TAG + " channel packet framing not available, packet " + channel + " not sent");
        return false;
    }

    /**
     * Authorizes the device at mac with token. What this request carries is not known here, so it
     * is refused through onFailure.
     */
    public void authorize(String mac, String token, ResultCallback<Void, ErrorInfo> callback) {
        LogHelper.logWarning(TAG + " authorize not available");
        if (callback != null) {
            callback.onFailure(new ErrorInfo(-1, "not available", "authorize request format not available"));
        }
    }
}
