/*
 * Holds one service entry: a UUID, flags, a power value and a payload. A null payload becomes an
 * empty array in both the constructor and setPayload, so getPayload never returns null. The array
 * is stored and returned as given, without a copy, so callers share it.
 */
package app.ble2;

import util.BleUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.UUID;

public class ServiceRecord {
    public int flags;
    public int power;
    @NonNull
    public UUID uuid;
    @NonNull
    public byte[] payload;

    public ServiceRecord(@NonNull UUID uuid, int flags, int power, @Nullable byte[] payload) {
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
     * flags and power keep their default of 0 here.
     */
    public ServiceRecord(@NonNull UUID uuid) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
        this.payload = new byte[0];
    }

    /**
     * Computed by BleUtil.uuidHash on every call, so it follows any UUID set by setUuid.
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

    @NonNull
    public UUID getUuid() {
        return this.uuid;
    }

    @NonNull
    public synchronized byte[] getPayload() {
        return this.payload;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setUuid(@NonNull UUID uuid) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
    }

    /**
     * Only payload access is synchronized; the other fields are read and written without a lock.
     */
    public synchronized void setPayload(@Nullable byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }

        this.payload = payload;
    }
}
