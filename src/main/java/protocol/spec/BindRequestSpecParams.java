/*
 * Holds the parameters of a bind request on top of the common request fields. These are account
 * identifiers, find-my counters and timings, several key byte arrays and a per-region map of
 * encrypted device content. Every field is public and has a plain getter and setter with no
 * validation. toString prints the subclass fields first, then the four inherited ones.
 */
package protocol.spec;

import java.util.Arrays;
import java.util.Map;

import wearable.protocol.Region;

public class BindRequestSpecParams extends RequestSpecParams {
    public String accountId;
    public String accountHashIdentifier;
    public String accountMaskIdentifier;

    /**
     * These values are primitives, so any that are never set read as 0 (or 0L for findMySeqno),
     * not null.
     */
    public int findMyIndexRange;
    public long findMySeqno;
    public int nextEidRoll;
    public int findMyTotalDuration;
    public int stopFindMyWhenBatteryLevelLower;
    /**
     * The key arrays and the map below default to null until set.
     */
    public byte[] primaryKey;
    public byte[] secondaryKey;
    public byte[] thirdKey;
    public byte[] accessoryPublicKey;
    public byte[] accessoryPublicKeyVersion;

    /**
     * Encrypted device content keyed by region, with one byte array per Region.
     */
    public Map<Region, byte[]> deviceEncryptContentMap;

    /**
     * Each setter stores the reference it is given as is, so later changes to the caller's array
     * or map show up here too.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountMaskIdentifier(String accountMaskIdentifier) {
        this.accountMaskIdentifier = accountMaskIdentifier;
    }

    public void setDeviceEncryptContentMap(Map<Region, byte[]> deviceEncryptContentMap) {
        this.deviceEncryptContentMap = deviceEncryptContentMap;
    }

    public void setFindMyIndexRange(int findMyIndexRange) {
        this.findMyIndexRange = findMyIndexRange;
    }

    public void setFindMySeqno(long findMySeqno) {
        this.findMySeqno = findMySeqno;
    }

    public void setFindMyTotalDuration(int findMyTotalDuration) {
        this.findMyTotalDuration = findMyTotalDuration;
    }

    public void setNextEidRoll(int nextEidRoll) {
        this.nextEidRoll = nextEidRoll;
    }

    public void setPrimaryKey(byte[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setSecondaryKey(byte[] secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public void setStopFindMyWhenBatteryLevelLower(int stopFindMyWhenBatteryLevelLower) {
        this.stopFindMyWhenBatteryLevelLower = stopFindMyWhenBatteryLevelLower;
    }

    public void setThirdKey(byte[] thirdKey) {
        this.thirdKey = thirdKey;
    }

    /**
     * Getters hand back the stored reference itself, not a copy.
     */
    public byte[] getAccessoryPublicKey() {
        return accessoryPublicKey;
    }

    public byte[] getAccessoryPublicKeyVersion() {
        return accessoryPublicKeyVersion;
    }

    public String getAccountHashIdentifier() {
        return accountHashIdentifier;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountMaskIdentifier() {
        return accountMaskIdentifier;
    }

    public Map<Region, byte[]> getDeviceEncryptContentMap() {
        return deviceEncryptContentMap;
    }

    public int getFindMyIndexRange() {
        return findMyIndexRange;
    }

    public long getFindMySeqno() {
        return findMySeqno;
    }

    public int getFindMyTotalDuration() {
        return findMyTotalDuration;
    }

    public int getNextEidRoll() {
        return nextEidRoll;
    }

    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }

    public int getStopFindMyWhenBatteryLevelLower() {
        return stopFindMyWhenBatteryLevelLower;
    }

    public byte[] getThirdKey() {
        return thirdKey;
    }

    public void setAccessoryPublicKey(byte[] accessoryPublicKey) {
        this.accessoryPublicKey = accessoryPublicKey;
    }

    public void setAccessoryPublicKeyVersion(byte[] accessoryPublicKeyVersion) {
        this.accessoryPublicKeyVersion = accessoryPublicKeyVersion;
    }

    public void setAccountHashIdentifier(String accountHashIdentifier) {
        this.accountHashIdentifier = accountHashIdentifier;
    }

    /**
     * Arrays.toString prints each array element by element, for example "[1, -2, 3]", and a null
     * array prints as "null". The map uses its own toString, which shows byte arrays by identity,
     * not by content.
     */
    @Override
    public String toString() {
        return "BindRequestSpecParams{" +
                "findMyIndexRange=" + findMyIndexRange +
                ", findMySeqno=" + findMySeqno +
                ", nextEidRoll=" + nextEidRoll +
                ", findMyTotalDuration=" + findMyTotalDuration +
                ", stopFindMyWhenBatteryLevelLower=" + stopFindMyWhenBatteryLevelLower +
                ", primaryKey=" + Arrays.toString(primaryKey) +
                ", secondaryKey=" + Arrays.toString(secondaryKey) +
                ", thirdKey=" + Arrays.toString(thirdKey) +
                ", accessoryPublicKey=" + Arrays.toString(accessoryPublicKey) +
                ", accessoryPublicKeyVersion=" + Arrays.toString(accessoryPublicKeyVersion) +
                ", accountId='" + accountId + '\'' +
                ", accountHashIdentifier='" + accountHashIdentifier + '\'' +
                ", accountMaskIdentifier='" + accountMaskIdentifier + '\'' +
                ", deviceEncryptContentMap=" + deviceEncryptContentMap +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
