package callback;

import protocol.spec.RequestSpecParams;

/**
 * Answers a sync command that a Lyra channel peer (watch or phone) sends; CmdManager calls each
 * added listener and sends back the bytes it returns (null sends nothing).
 */
public interface LyrChannelListener {
    byte[] onChannelSyncCmdReceived(String deviceId, byte[] channelData, RequestSpecParams specParams);
}
