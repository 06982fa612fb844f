/*
 * Sends and receives RCSP packets for one device on the other channel, with every step running on
 * one private worker thread. sendPacket fixes each packet's target and queues it, and
 * PacketSender.send writes it. A packet that has a callbackV2 and expects a response waits in
 * waitingReplies until receive finds a reply with the same opCode and sequence number, or until
 * its timeout fires. release must be the last call, since anything posted after the worker quits
 * is rejected.
 */
package app.bluetooth.command;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.OtherChannelCommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bluetooth.dispatch.BluetoothEngine2;

/**
 * The RCSP data handler of a device on the other channel (the local socket). Packets are sent in
 * queue order on a worker thread, each to the target it was queued for; replies are matched to
 * the waiting command by opCode and sequence number, and commands from the device go to the
 * command dispatcher. Callbacks run on the main thread.
 */
public class DataSendHandler {
    private static final String TAG = "DataSendHandler";
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    /**
     * 3 + 4 + 65535 + 1 = 65543 bytes.
     */
    private static final int CACHE_SIZE = 3 + 4 + 0xFFFF + 1;

    private final BluetoothEngine2 manager;
    private final OtherDeviceInfo device;
    private final HandlerThread workThread;
    private final Handler workHandler;
    private final ByteBuffer cacheBuf = ByteBuffer.allocate(CACHE_SIZE);
    /**
     * Only the worker thread reads or changes this list (in send, handleReply, onReplyTimeout and
     * release), so it needs no lock.
     */
    private final List<BleDataPacket> waitingReplies = new ArrayList<>();
    private final PacketSender packetSender = new PacketSender();

    public DataSendHandler(BluetoothEngine2 manager, OtherDeviceInfo device) {
        this.manager = manager;
        this.device = device;
        workThread = new HandlerThread(TAG);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    public PacketSender getPacketSender() {
        return packetSender;
    }

    /** Queues a packet for sending to the sender's current target. */
    public void sendPacket(final BleDataPacket dataPacket) {
        // A packet without a BasePacket is dropped with a warning, and no callback is told.
        if (dataPacket == null || dataPacket.getPacket() == null) {
            XLog.w(TAG, "-sendPacket- nothing to send");
            return;
        }
        // The target is read now, on the caller's thread, so a later PacketTarget.setTarget does
        // not move packets that are already queued.
        dataPacket.setTarget(packetSender.getPacketTarget().getTarget());
        // post returns false once the worker's looper has quit after release; the packet is then
        // failed with error 12290 at once.
        if (!workHandler.post(() -> packetSender.send(dataPacket))) {
            onSendFailed(dataPacket, new BaseError(3, 12290, "send command failed."));
        }
    }

    /** Takes bytes received from the device. */
    public void handlePacket(final BleDataPacket dataPacket) {
        if (dataPacket == null || dataPacket.getData() == null) {
            return;
        }
        workHandler.post(() -> receive(dataPacket.getData()));
    }

    /** Stops the worker; commands still waiting for a reply get an error. */
    public void release() {
        // Posting keeps release behind every packet queued before it.
        // removeCallbacksAndMessages(null) then drops later sends and all pending timeouts.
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

    private void receive(byte[] data) {
        // The same cacheBuf is passed on every call; null means this chunk gave no packet to
        // handle.
        ArrayList<BasePacket> packets = PacketConverter.splitPackets(cacheBuf, data);
        if (packets == null) {
            return;
        }
        for (BasePacket pack : packets) {
            // Type 1 is a command started by the device. Any other type is taken as a reply to one
            // of our commands.
            if (pack.getType() == 1) {
                CommandBase command = PacketConverter.convert2Command(null, pack);
                manager.getCommandSender().processCommandInSdkV2(device, command, pack);
            } else {
                handleReply(pack);
            }
        }
    }

    private void handleReply(BasePacket pack) {
        BleDataPacket waiting = null;
        // Only the first waiting packet with the same opCode and sequence number is matched, so of
        // two duplicates the older one is answered first.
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
        // The timeout was posted with this packet as its token, so this cancels only that packet's
        // timeout.
        workHandler.removeCallbacksAndMessages(waiting);
        // The reply is parsed against the command that was sent; a null result is reported as
        // error 12292.
        CommandBase command = PacketConverter.convert2Command(waiting.getPacket().getCommandBase(), pack);
        if (command == null) {
            onSendFailed(waiting, new BaseError(3, 12292, "response is error."));
        } else {
            deliverResponse(waiting.getCallbackV2(), command);
        }
    }

    private void onReplyTimeout(BleDataPacket dataPacket) {
        // remove returns false when a reply or release already took the packet, so an error is
        // never reported twice.
        if (waitingReplies.remove(dataPacket)) {
            XLog.w(TAG, "-onReplyTimeout- opCode : " + dataPacket.getPacket().getOpCode());
            onSendFailed(dataPacket, new BaseError(3, 12291, "command timeout."));
        }
    }

    private void deliverResponse(final OtherChannelCommandCallback callback, final CommandBase command) {
        CommonUtil.getMainHandler().post(() -> callback.onCommandResponse(device, command));
    }

    private void onSendFailed(BleDataPacket dataPacket, final BaseError error) {
        final OtherChannelCommandCallback callback = dataPacket.getCallbackV2();
        // Without a per-packet callback, the error goes to the other-channel manager and no opCode
        // is set on it.
        if (callback == null) {
            manager.otherChannelManager().notifyError(device, error);
            return;
        }
        error.setOpCode(dataPacket.getPacket().getOpCode());
        CommonUtil.getMainHandler().post(() -> callback.onErrCode(device, error));
    }

    /** Writes queued packets to the other channel, each with the target it was queued for. */
    public class PacketSender {
        private final PacketTarget packetTarget = new PacketTarget();

        public PacketTarget getPacketTarget() {
            return packetTarget;
        }

        void send(BleDataPacket dataPacket) {
            BasePacket packet = dataPacket.getPacket();
            byte[] bytes = PacketConverter.packetToBytes(packet);
            if (bytes == null) {
                onSendFailed(dataPacket, new BaseError(3, 12293, "command format is error.."));
                return;
            }
            // The channel prefixes each write with the device's target byte.
            device.setTarget(dataPacket.getTarget());
            // Any return value other than 0 counts as a failed write.
            int ret = manager.getOtherManager().writeData(device, bytes);
            if (ret != 0) {
                XLog.w(TAG, "-send- write failed, ret : " + ret + ", opCode : " + packet.getOpCode());
                onSendFailed(dataPacket, new BaseError(3, 12290, "send command failed."));
                return;
            }
            // A packet with no callbackV2 is neither tracked nor timed, even if a reply is
            // expected.
            if (dataPacket.getCallbackV2() == null) {
                return;
            }
            if (packet.getHasResponse() == 1) {
                waitingReplies.add(dataPacket);
                // A timeout of 0 or less falls back to 2000 ms; 500 stays 500 ms.
                int timeout = dataPacket.getTimeout() > 0 ? dataPacket.getTimeout() : DEFAULT_TIMEOUT_MS;
                workHandler.postDelayed(() -> onReplyTimeout(dataPacket), dataPacket, timeout);
            } else {
                deliverResponse(dataPacket.getCallbackV2(), packet.getCommandBase());
            }
        }
    }

    /** The target (0 or 1) that the next queued packets go to. */
    public static class PacketTarget {
        /**
         * volatile because setTarget may run on any thread while sendPacket reads it on the
         * caller's thread.
         */
        private volatile int target;

        public int getTarget() {
            return target;
        }

        public void setTarget(int target) {
            this.target = target;
        }
    }
}
