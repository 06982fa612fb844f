// Stand-in for a Bluetooth tag in range of the phone (a device): it advertises its EID to the host's
// scanner and serves two GATT services over the host's radio (ShadowPeripheralGatt). On the find
// pipe (the Lyra service the app's BLE channel uses) it reads the app's frames in the code's wire
// format (MessageCodec) with the keys a BIND gave it: the session-key exchange (CHANNEL_GET_NONCE,
// CHANNEL_VERIFY_SIGN) and MI_BEACON_ENABLE (opens its MiBeacon broadcast for the asked seconds),
// and under the session key GET_DEVICE_INFO (its battery and firmware version, in PacketCodec's
// layout), NOISE (rings for the asked seconds, answering the time left) and STOP_NOISE, and
// LOG_COLLECTION (the log it keeps of the commands it took, in shards); other commands go
// unanswered. A read of its signal over the link gives the signal the phone hears from it. On the
// smart-home SDK's OTA service (ota.OtaPresenter's protocol) it answers its firmware version, takes
// a firmware image in chunks and, when the image's SHA-256 checks out, installs it and runs the new
// version.
// A tag not yet registered (comeInRangeToRegister) advertises a MiBeacon (the SDK's fe95 service data:
// its product id, whether it is registered, PSK auth) and on the SDK's service answers the secure
// connection of ble.connection.BleConnectionCache: OP_REGISTER hands out its did and a new token,
// OP_LOGIN with that token registers it and logs the link in, OP_SPEC takes a find frame on a
// logged-in link and answers it as the find pipe does. There it answers GET_BIND_INFO (its did,
// model, firmware and sn), BIND (keeps the primary and secondary keys of the cloud's bind block,
// BindRequestSpec's layout, packed in the clear) and OFFLINE_ENABLE (under the session key).
package peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import com.xiaomi.finddevice.externalservice.FindBinderChannelDevice;

import app.crypto.CryptoPrimitives;
import app.crypto.MessageCodec;
import app.crypto.PacketCodec;
import ble.connection.BleConnectionCache;
import ota.OtaPresenter;
import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;
import response.DeviceInfoResponse;
import response.ResponseContent;
import util.BleUtil;
import wearable.protocol.ChargingState;
import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.ResultCode;

public class TagPeripheral {
    private static final Map<String, TagPeripheral> IN_RANGE = new ConcurrentHashMap<>();

    public final String address;
    public final List<CommandType> received = new CopyOnWriteArrayList<>();
    public volatile String firmwareVersion;
    public volatile long beaconUntil;
    /** Its signal as the phone hears it (dBm): in its advertisements and on a read over the link. */
    public volatile int rssi = -52;
    public volatile int batteryLevel = 80;
    /** Until when it rings, on the phone's clock (SystemClock.elapsedRealtime; 0: silent). */
    public volatile long ringingUntil;
    /** Its log: a line per command it took, handed out on LOG_COLLECTION. */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /** Frames that follow an answer (the further shards of its log). */
    private final List<byte[]> followUps = new CopyOnWriteArrayList<>();
    final List<BluetoothGattService> services;
    /** The tag's radio: one thing at a time, apart from the phone's threads. */
    final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final SecureRandom random = new SecureRandom();
    private volatile byte[] primaryKey;
    private volatile byte[] secondaryKey;
    private byte[] sessionKey;
    private byte[] nonce;
    private byte[] pendingSessionKey;
    private byte[] pendingRoleKey;
    private ByteArrayOutputStream image;
    private String imageVersion;
    // as a smart-home device (comeInRangeToRegister): its product id (0: none), model, did and sn, the
    // token it handed out, whether it is registered, and the link logged in with the token
    private volatile int productId;
    private volatile String model;
    private volatile long did;
    private volatile String sn;
    private volatile String token;
    public volatile boolean registered;
    public volatile boolean offlineFindEnabled;
    private volatile ShadowPeripheralGatt loggedIn;

    public TagPeripheral(String address, byte[] primaryKey, byte[] secondaryKey, String firmwareVersion) {
        this.address = address;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        this.firmwareVersion = firmwareVersion;
        this.services = Arrays.asList(service(BleUtil.lyraServiceUuid(), BleUtil.writeCharUuid(), BleUtil.notifyCharUuid()),
                service(OtaPresenter.SERVICE, OtaPresenter.CONTROL, OtaPresenter.NOTIFY));
    }

    static TagPeripheral inRange(String address) {
        return address == null ? null : IN_RANGE.get(address);
    }

    /** Comes into the phone's range, advertising the EID (a nearby broadcast) that it has now and its battery. */
    public TagPeripheral comeInRange(Context context, byte[] eid) {
        IN_RANGE.put(address, this);
        byte[] advertisement = new byte[31];
        // after the service data's type and version, its battery in fives (not charging), as TagComponent reads it
        byte[] header = {30, 0x16, 0x2D, (byte) 0xFD, 0x02, 0x03, 0x01, (byte) (batteryLevel / 5), 0, 0, 0};
        System.arraycopy(header, 0, advertisement, 0, header.length);
        System.arraycopy(eid, 0, advertisement, header.length, eid.length);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(advertisement), rssi, System.nanoTime()));
        return this;
    }

    public void leave() {
        IN_RANGE.remove(address);
        radio.shutdownNow();
    }

    private static BluetoothGattService service(UUID uuid, UUID write, UUID notify) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifying.addDescriptor(new BluetoothGattDescriptor(BleUtil.cccdUuid(), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifying);
        return service;
    }

    /** A write of the phone, on the tag's radio; an answer goes back as a notification. */
    void received(ShadowPeripheralGatt link, BluetoothGattCharacteristic characteristic, byte[] value) {
        try {
            boolean pipe = characteristic.getUuid().equals(BleUtil.writeCharUuid());
            byte[] answer = pipe ? answerPipe(value) : answerOta(link, value);
            if (answer != null) {
                BluetoothGattService service = characteristic.getService();
                link.notify(service.getCharacteristic(pipe ? BleUtil.notifyCharUuid() : OtaPresenter.NOTIFY), answer);
            }
            for (byte[] next : followUps) {
                followUps.remove(next);
                link.notify(characteristic.getService().getCharacteristic(BleUtil.notifyCharUuid()), next);
            }
        } catch (Exception e) {
            // a frame it can't read goes unanswered, as on the air
        }
    }

    private byte[] answerPipe(byte[] frame) throws Exception {
        LocalData session = new LocalData();
        session.setSessionKey(sessionKey);
        RequestSpecParams spec = MessageCodec.decodeFrame(frame, session);
        received.add(spec.getCommandType());
        log(System.currentTimeMillis() + " " + spec.getCommandType() + " component=" + spec.getTargetComponentId());
        // a NONE frame's payload follows the 14-byte header, the command code and its length
        byte[] payload = spec.getKeyType() == KeyType.NONE ? Arrays.copyOfRange(frame, 17, frame.length) : new byte[0];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        switch (spec.getCommandType()) {
            case CHANNEL_GET_NONCE: {
                KeyType role = KeyType.fromCode(in.readByte());
                byte[] roleKey = role == KeyType.PRIMARY_KEY ? primaryKey : role == KeyType.SECONDARY_KEY ? secondaryKey : null;
                if (roleKey == null) {
                    return null;
                }
                nonce = new byte[8];
                random.nextBytes(nonce);
                pendingSessionKey = new byte[16];
                random.nextBytes(pendingSessionKey);
                pendingRoleKey = roleKey;
                sessionKey = null;
                byte[] encrypted = CryptoPrimitives.aesGcmCrypt(Cipher.ENCRYPT_MODE, pendingSessionKey, roleKey,
                        new IvParameterSpec(CryptoPrimitives.packHeader(spec.getNonceTs(), spec.getTargetComponentId())));
                content.write(CryptoPrimitives.lengthPrefix(Base64.encodeToString(nonce, Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8)));
                content.write(CryptoPrimitives.lengthPrefix(new byte[0]));
                content.write(CryptoPrimitives.lengthPrefix(new byte[0]));
                content.write(CryptoPrimitives.lengthPrefix(Base64.encodeToString(encrypted, Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8)));
                return contentFrame(spec, content.toByteArray());
            }
            case CHANNEL_VERIFY_SIGN: {
                byte[] signedNonce = new byte[8];
                in.readFully(signedNonce);
                byte[] sign = new byte[32];
                in.readFully(sign);
                if (nonce == null || !Arrays.equals(nonce, signedNonce)
                        || !Arrays.equals(CryptoPrimitives.hmacSha256(nonce, pendingRoleKey), sign)) {
                    return null;
                }
                sessionKey = pendingSessionKey;
                return ok(spec, session);
            }
            case MI_BEACON_ENABLE:
                if (sessionKey == null) {
                    return null;
                }
                beaconUntil = System.currentTimeMillis() + 60_000L;
                return ok(spec, session);
            case GET_DEVICE_INFO:
            case NOISE:
            case STOP_NOISE:
            case LOG_COLLECTION:
                return sessionKey == null ? null : answerSession(frame, spec, session);
            case GET_BIND_INFO:
                return bindInfo(spec);
            case BIND:
                return bind(spec, in, session);
            case OFFLINE_ENABLE:
                return offlineEnable(spec, session);
            default:
                return null;
        }
    }

    public boolean isRinging() {
        return SystemClock.elapsedRealtime() < ringingUntil;
    }

    /** What its log holds. */
    public String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    private void log(String line) {
        synchronized (log) {
            log.writeBytes((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The commands taken under the session key; their fields follow the command code and its length. */
    private byte[] answerSession(byte[] frame, RequestSpecParams spec, LocalData session) throws Exception {
        byte[] value = CryptoPrimitives.aesGcmCrypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(frame, 14, frame.length), sessionKey,
                new IvParameterSpec(CryptoPrimitives.packHeader(spec.getNonceTs(), spec.getTargetComponentId())));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(value, 3, value.length - 3));
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(fields);
        switch (spec.getCommandType()) {
            case GET_DEVICE_INFO: {
                DeviceInfoResponse info = new DeviceInfoResponse();
                info.setBatteryLevel((short) batteryLevel);
                info.setCharging(ChargingState.NOT_CHARGING);
                info.setFirmwareVersion(firmwareVersion);
                PacketCodec.writeGetDeviceInfoBody(out, info);
                return sealedFrame(spec, fields.toByteArray());
            }
            case NOISE: {
                int seconds = ((NoiseRequestSpecParams) PacketCodec.parseNoiseSpec(in, spec)).getDuration();
                ringingUntil = SystemClock.elapsedRealtime() + seconds * 1000L;
                out.writeInt(seconds);
                return sealedFrame(spec, fields.toByteArray());
            }
            case STOP_NOISE:
                ringingUntil = 0;
                return ok(spec, session);
            default: {
                // LOG_COLLECTION: its log in shards of 128 bytes, numbered from 0, each in a frame of the request's nonce
                byte[] whole = log().getBytes(StandardCharsets.UTF_8);
                short shards = (short) ((whole.length + 127) / 128);
                for (short i = 1; i < shards; i++) {
                    followUps.add(logShard(spec, whole, i, shards));
                }
                return logShard(spec, whole, (short) 0, shards);
            }
        }
    }

    private byte[] logShard(RequestSpecParams spec, byte[] whole, short number, short shards) throws Exception {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(fields);
        out.write(CryptoPrimitives.lengthPrefix(Arrays.copyOfRange(whole, number * 128, Math.min(whole.length, number * 128 + 128))));
        out.writeShort(number);
        out.writeShort(shards);
        return sealedFrame(spec, fields.toByteArray());
    }

    /** A SESSION_KEY answer frame: the command, the region block with its content (the result code, then the fields), sealed. */
    private byte[] sealedFrame(RequestSpecParams spec, byte[] fields) throws Exception {
        return FindBinderChannelDevice.answerFrame(spec, fields, sessionKey);
    }

    /** The SDK's OTA frames: an opcode, then its fields; the answer carries the opcode with 0x80 set. */
    private byte[] answerOta(ShadowPeripheralGatt link, byte[] frame) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(frame);
        byte opcode = in.get();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        out.writeByte(opcode | 0x80);
        switch (opcode) {
            case OtaPresenter.OP_VERSION:
                out.write(firmwareVersion.getBytes(StandardCharsets.UTF_8));
                break;
            case OtaPresenter.OP_START:
                image = new ByteArrayOutputStream(in.getInt());
                imageVersion = new String(frame, in.position(), in.remaining(), StandardCharsets.UTF_8);
                out.writeByte(0);
                break;
            case OtaPresenter.OP_DATA:
                if (image == null || in.getInt() != image.size()) {
                    out.writeByte(1);
                    break;
                }
                image.write(frame, in.position(), in.remaining());
                out.writeByte(0);
                out.writeInt(image.size());
                break;
            case OtaPresenter.OP_END: {
                byte[] digest = new byte[32];
                in.get(digest);
                boolean intact = image != null && Arrays.equals(MessageDigest.getInstance("SHA-256").digest(image.toByteArray()), digest);
                if (intact) {
                    firmwareVersion = imageVersion;
                }
                image = null;
                out.writeByte(intact ? 0 : 1);
                break;
            }
            default:
                return answerSecure(link, frame);
        }
        return answer.toByteArray();
    }

    /** Comes into range as a smart-home device not yet registered to an account, advertising its MiBeacon. */
    public TagPeripheral comeInRangeToRegister(int productId, String model, long did, String sn) {
        this.productId = productId;
        this.model = model;
        this.did = did;
        this.sn = sn;
        IN_RANGE.put(address, this);
        return this;
    }

    /** The MiBeacons that the tags in range advertise now. */
    static List<ScanResult> beacons() {
        List<ScanResult> beacons = new ArrayList<>();
        for (TagPeripheral tag : IN_RANGE.values()) {
            if (tag.productId != 0) {
                // frame control 0 (no optional part), then frame type: version 5, PSK auth (mode 3), registered or not
                byte[] record = {8, 0x16, (byte) 0x95, (byte) 0xFE, 0, (byte) (0x5C | (tag.registered ? 1 : 0)),
                        (byte) tag.productId, (byte) (tag.productId >> 8), 0};
                beacons.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tag.address),
                        ScanRecord.parseFromBytes(record), -48, System.nanoTime()));
            }
        }
        return beacons;
    }

    /** The smart-home SDK's secure connection (BleConnectionCache's opcodes); the answer carries the opcode with 0x80 set, then 0 (done) or 1 (refused). */
    private byte[] answerSecure(ShadowPeripheralGatt link, byte[] frame) throws Exception {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(frame[0] | 0x80);
        switch (frame[0]) {
            case BleConnectionCache.OP_REGISTER:
                if (productId == 0 || registered) {
                    answer.write(1);
                    break;
                }
                token = String.format("%032x", new BigInteger(128, random));
                answer.write(0);
                answer.write(token.getBytes(StandardCharsets.UTF_8));
                answer.write(Long.toString(did).getBytes(StandardCharsets.UTF_8));
                break;
            case BleConnectionCache.OP_LOGIN: {
                boolean known = token != null && token.equals(new String(frame, 1, frame.length - 1, StandardCharsets.UTF_8));
                if (known) {
                    registered = true;
                    loggedIn = link;
                }
                answer.write(known ? 0 : 1);
                break;
            }
            case BleConnectionCache.OP_SPEC: {
                byte[] reply = loggedIn == link ? answerPipe(Arrays.copyOfRange(frame, 1, frame.length)) : null;
                answer.write(reply == null ? 1 : 0);
                answer.write(reply == null ? new byte[0] : reply);
                break;
            }
            default:
                return null;
        }
        return answer.toByteArray();
    }

    private byte[] bindInfo(RequestSpecParams spec) throws Exception {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(content);
        out.writeShort(1);
        out.writeLong(did);
        out.write(CryptoPrimitives.lengthPrefix(Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(Long.toString(did).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8)));
        out.writeByte(primaryKey != null ? 1 : 0);
        out.writeByte(offlineFindEnabled ? 1 : 0);
        out.write(CryptoPrimitives.lengthPrefix(new byte[0]));
        out.write(CryptoPrimitives.lengthPrefix(new byte[0]));
        out.write(CryptoPrimitives.lengthPrefix(model.getBytes(StandardCharsets.UTF_8)));
        out.write(CryptoPrimitives.lengthPrefix(firmwareVersion.getBytes(StandardCharsets.UTF_8)));
        out.write(CryptoPrimitives.lengthPrefix(new byte[] {CommandType.BIND.getCode(), CommandType.OFFLINE_ENABLE.getCode(),
                CommandType.MI_BEACON_ENABLE.getCode()}));
        out.write(CryptoPrimitives.lengthPrefix(sn.getBytes(StandardCharsets.UTF_8)));
        return contentFrame(spec, content.toByteArray());
    }

    private byte[] bind(RequestSpecParams spec, DataInputStream in, LocalData session) throws Exception {
        in.skipBytes(24);
        in.readByte();
        DataInputStream keys = new DataInputStream(new ByteArrayInputStream(block(in)));
        primaryKey = block(keys);
        secondaryKey = block(keys);
        sessionKey = null;
        return ok(spec, session);
    }

    private byte[] offlineEnable(RequestSpecParams spec, LocalData session) throws Exception {
        if (sessionKey == null) {
            return null;
        }
        offlineFindEnabled = true;
        return ok(spec, session);
    }

    private static byte[] block(DataInputStream in) throws java.io.IOException {
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    private static byte[] ok(RequestSpecParams spec, LocalData session) throws Exception {
        ResponseContent ok = new ResponseContent();
        ok.setResponseCode(ResultCode.SUCCESS);
        return MessageCodec.encodeFrame(spec, ok, session);
    }

    /** A NONE answer frame as MessageCodec.encodeFrame lays it out, its content after the result code. */
    private static byte[] contentFrame(RequestSpecParams spec, byte[] fields) throws Exception {
        return FindBinderChannelDevice.answerFrame(spec, fields, null);
    }
}
