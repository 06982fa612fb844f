package app.bluetooth.command;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.bluetooth.dispatch.BluetoothEngine2;
import bluetooth.device.BluetoothDeviceInfo;

/**
 * The RCSP data handler of one BLE/SPP device. Packets to send are written in queue order on a
 * worker thread; a packet that asks for a reply waits, with its timeout, until a reply with the
 * same opCode and sequence number comes back. Received bytes are cut into frames, replies are
 * matched to their waiting commands, and commands from the device go to the command dispatcher.
 * Callbacks run on the main thread.
 */
public class BleDataParser {
    private static final String TAG = "BleDataParser";
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    /** Room for the largest frame: 3 head bytes, 4 header bytes, a 16-bit length of params, tail. */
    private static final int CACHE_SIZE = 3 + 4 + 0xFFFF + 1;

    private final BluetoothEngine2 manager;
    private final BluetoothDeviceInfo deviceInfo;
    private final HandlerThread workThread;
    private final Handler workHandler;
    private final ByteBuffer cacheBuf = ByteBuffer.allocate(CACHE_SIZE);
    /** Sent packets waiting for their reply; touched only on the worker thread. */
    private final List<BleDataPacket> waitingReplies = new ArrayList<>();

    public BleDataParser(BluetoothEngine2 manager, BluetoothDeviceInfo deviceInfo) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
        workThread = new HandlerThread(TAG);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /** Queues a packet for sending. */
    public void enqueue(final BleDataPacket dataPacket) {
        if (dataPacket == null || dataPacket.getPacket() == null) {
            XLog.w(TAG, "-enqueue- nothing to send");
            return;
        }
        if (!workHandler.post(() -> send(dataPacket))) {
            onSendFailed(dataPacket, new BaseError(3, 12290, "send command failed."));
        }
    }

    /** Takes bytes received from the device. */
    public void parse(final BleDataPacket dataPacket) {
        if (dataPacket == null || dataPacket.getData() == null) {
            return;
        }
        workHandler.post(() -> receive(dataPacket.getData()));
    }

    /**
     * Stops the worker; the commands still waiting for a reply get an error, and a partial frame
     * is dropped.
     */
    public void release() {
        workHandler.post(() -> {
            for (BleDataPacket waiting : waitingReplies) {
                onSendFailed(waiting, new BaseError(3, 12290, "send command failed."));
            }
            waitingReplies.clear();
            cacheBuf.clear();
            workHandler.removeCallbacksAndMessages(null);
            workThread.quitSafely();
        });
    }

    private void send(BleDataPacket dataPacket) {
        BasePacket packet = dataPacket.getPacket();
        byte[] bytes = PacketConverter.packetToBytes(packet);
        if (bytes == null) {
            onSendFailed(dataPacket, new BaseError(3, 12293, "command format is error.."));
            return;
        }
        int ret = write(bytes);
        if (ret != 0) {
            XLog.w(TAG, "-send- write failed, ret : " + ret + ", opCode : " + packet.getOpCode());
            onSendFailed(dataPacket, new BaseError(3, 12290, "send command failed."));
            return;
        }
        if (dataPacket.getCallback() == null) {
            return;
        }
        if (packet.getHasResponse() == 1) {
            waitingReplies.add(dataPacket);
            int timeout = dataPacket.getTimeout() > 0 ? dataPacket.getTimeout() : DEFAULT_TIMEOUT_MS;
            workHandler.postDelayed(() -> onReplyTimeout(dataPacket), dataPacket, timeout);
        } else {
            // A command that gets no reply is complete once written.
            deliverResponse(dataPacket.getCallback(), packet.getCommandBase());
        }
    }

    /** Writes over SPP while that link is up, otherwise over the BLE characteristic. */
    private int write(byte[] bytes) {
        if (deviceInfo.getSppStatus() == 4 || deviceInfo.getSppStatus() == 2) {
            return manager.getSppManager().writeDataToSppDevice(deviceInfo, bytes);
        }
        UUID writeUuid = deviceInfo.isBondingPending() ? BluetoothConstant.UUID_WRITE_ANBEI : BluetoothConstant.UUID_WRITE;
        return manager.getBleManager().writeDataToBleDevice(deviceInfo, BluetoothConstant.UUID_SERVICE, writeUuid, bytes);
    }

    private void receive(byte[] data) {
        ArrayList<BasePacket> packets = PacketConverter.splitPackets(cacheBuf, data);
        if (packets == null) {
            return;
        }
        for (BasePacket pack : packets) {
            if (pack.getType() == 1) {
                CommandBase command = PacketConverter.convert2Command(null, pack);
                manager.getCommandSender().processCommandInSdk(deviceInfo, command, pack);
            } else {
                handleReply(pack);
            }
        }
    }

    private void handleReply(BasePacket pack) {
        BleDataPacket waiting = null;
        for (Iterator<BleDataPacket> it = waitingReplies.iterator(); it.hasNext(); ) {
            BleDataPacket candidate = it.next();
            BasePacket sent = candidate.getPacket();
            if (sent.getOpCode() == pack.getOpCode() && sent.getOpCodeSn() == pack.getOpCodeSn()) {
                it.remove();
                waiting = candidate;
                break;
            }
        }
        if (waiting == null) {
            XLog.w(TAG, "-handleReply- no command waits for opCode : " + pack.getOpCode() + ", sn : " + pack.getOpCodeSn());
            return;
        }
        workHandler.removeCallbacksAndMessages(waiting);
        CommandBase command = PacketConverter.convert2Command(waiting.getPacket().getCommandBase(), pack);
        if (command == null) {
            onSendFailed(waiting, new BaseError(3, 12292, "response is error."));
        } else {
            deliverResponse(waiting.getCallback(), command);
        }
    }

    private void onReplyTimeout(BleDataPacket dataPacket) {
        if (waitingReplies.remove(dataPacket)) {
            XLog.w(TAG, "-onReplyTimeout- opCode : " + dataPacket.getPacket().getOpCode());
            onSendFailed(dataPacket, new BaseError(3, 12291, "command timeout."));
        }
    }

    private void deliverResponse(final CommandCallback callback, final CommandBase command) {
        CommonUtil.getMainHandler().post(() -> callback.onCommandResponse(deviceInfo.getDeviceExt(), command));
    }

    private void onSendFailed(BleDataPacket dataPacket, final BaseError error) {
        final CommandCallback callback = dataPacket.getCallback();
        if (callback == null) {
            manager.getConnectManager().notifyError(deviceInfo.getDeviceExt(), error);
            return;
        }
        error.setOpCode(dataPacket.getPacket().getOpCode());
        CommonUtil.getMainHandler().post(() -> callback.onErrCode(deviceInfo.getDeviceExt(), error));
    }
}
