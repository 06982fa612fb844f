package app.ble2;

import util.BleUtil;

import g.o0_2;
import g.q0_2;

import java.util.Objects;
import java.util.UUID;

public class ServiceRecord {
    public int flags;
    public int power;
    @o0_2
    public UUID uuid;
    @o0_2
    public byte[] payload;

    /**
     * A null payload is stored as an empty array, so getPayload never returns null.
     */
    public ServiceRecord(@o0_2 UUID uuid, int flags, int power, @q0_2 byte[] payload) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
        this.flags = flags;
        this.power = power;
        if (payload != null) {
            this.payload = payload;
        } else {
            this.payload = new byte[0];
        }
    }

    /**
     * Flags and power keep their int default of 0; the payload starts empty.
     */
    public ServiceRecord(@o0_2 UUID uuid) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
        this.payload = new byte[0];
    }

    /**
     * Delegates to BleUtil.uuidHash, so two records with equal UUIDs give the same value.
     */
    public int getUuidHash() {
        return BleUtil.uuidHash(this.uuid);
    }

    public int getPower() {
        return this.power;
    }

    public int getFlags() {
        return this.flags;
    }

    @o0_2
    public UUID getUuid() {
        return this.uuid;
    }

    @o0_2
    public synchronized byte[] getPayload() {
        return this.payload;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setUuid(@o0_2 UUID uuid) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
    }

    /**
     * Null is normalised to an empty array; the array passed in is kept as is, not copied.
     */
    public synchronized void setPayload(@q0_2 byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }

        this.payload = payload;
    }
}
