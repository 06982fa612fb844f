package callback;

import protocol.spec.RequestSpecParams;

/**
 * Told of a command that a connected accessory sends on its own (for example the stop-noise event
 * of a tag's button), with the decoded request and the raw frame.
 */
public interface DeviceCommandListener {
    void onDeviceCommand(String address, String fid, RequestSpecParams params, byte[] extra);
}
