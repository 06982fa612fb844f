/*
 * Holds one paired device's record: its address, id, name and int type, plus bond and trust flags
 * and a set of string tags. Only the four @Expose fields take part in Gson serialization when Gson
 * is built to honor that annotation, so bonded, trusted and tags are left out. The no-argument
 * constructor lets Gson create an instance and fill the fields itself.
 */
package pairing.device;

import com.google.gson.annotations.Expose;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class PairedDevice {
    @NonNull @Expose public String deviceAddress;
    @NonNull @Expose public String deviceId;
    @NonNull @Expose public String deviceName;
    @Expose public int type;
    public boolean bonded;
    /**
     * The synchronized wrapper makes each single add, remove or contains call atomic across
     * threads; iterating the set still needs the caller to hold the set's lock.
     */
    public final Set<String> tags = Collections.synchronizedSet(new HashSet<>());
    public boolean trusted;

    public PairedDevice() {}

    /**
     * Each string argument is checked for null before it is stored, so a null throws
     * NullPointerException and the object keeps no partial state.
     */
    public PairedDevice(@NonNull String deviceId, @NonNull String deviceAddress, @NonNull String deviceName, int type) {
        this.deviceId = Objects.requireNonNull(deviceId);
        this.deviceAddress = Objects.requireNonNull(deviceAddress);
        this.deviceName = Objects.requireNonNull(deviceName);
        this.type = type;
    }

    /**
     * Adding a tag that is already present changes nothing, since the set keeps one copy.
     */
    public void addTag(@NonNull String capability) {
        tags.add(Objects.requireNonNull(capability, "tag is null"));
    }

    public boolean hasTag(@NonNull String capability) {
        return tags.contains(Objects.requireNonNull(capability, "tag is null"));
    }

    @NonNull
    public String getDeviceAddress() {
        return deviceAddress;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    @NonNull
    public String getDeviceName() {
        return deviceName;
    }

    public int getType() {
        return type;
    }

    public boolean hasTags() {
        return !tags.isEmpty();
    }

    public boolean isBonded() {
        return bonded;
    }

    public boolean isTrusted() {
        return trusted;
    }

    /**
     * Removing a tag that is absent is a no-op.
     */
    public void removeTag(@NonNull String capability) {
        tags.remove(Objects.requireNonNull(capability, "tag is null"));
    }

    public void setBonded(boolean paired) {
        bonded = paired;
    }

    public void setDeviceAddress(@NonNull String address) {
        Objects.requireNonNull(address, "deviceAddress is null");
        deviceAddress = address;
    }

    public void setDeviceId(@NonNull String deviceId) {
        // This checks the argument, so a null argument is rejected.
        Objects.requireNonNull(deviceId, "deviceId is null");
        this.deviceId = deviceId;
    }

    public void setDeviceName(@NonNull String deviceName) {
        // This checks the argument, so a null argument is rejected.
        Objects.requireNonNull(deviceName, "deviceName is null");
        this.deviceName = deviceName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTrusted(boolean isTrusted) {
        trusted = isTrusted;
    }

    @NonNull
    @Override
    public String toString() {
        // For id "a", name "b", type 1, unbonded, one tag "x" and untrusted, this gives "devId=a
        // name=b type=1 bond=false sub=[x] trust=false".
        return "devId=" +
            deviceId +
            " name=" +
            deviceName +
            " type=" +
            type +
            " bond=" +
            bonded +
            " sub=" +
            tags +
            " trust=" +
            trusted;
    }
}
