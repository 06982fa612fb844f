/*
 * Holds a device's target information and can be passed between Android components as a
 * Parcelable. The fields cover name, firmware, sub and boot versions, battery quantities, vendor
 * and product IDs, an upgrade flag, codec, color, audio feature types, support flags and
 * bulk-transfer settings. Setters fill it. A Parcel carries no field names, so writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order. The three
 * bulk-transfer fields are not written to the parcel, so an instance rebuilt from one holds their
 * starting values.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

import java.util.Arrays;

/**
 * 设备信息回复内容
 */
public class GetTargetInfoResponse extends CommonResponse implements Parcelable {
    /**
     * Android calls this to rebuild instances. createFromParcel hands the parcel to the private
     * constructor, and newArray returns a typed array of the requested size with null entries.
     */
    public static final Creator<GetTargetInfoResponse> CREATOR = new Creator<GetTargetInfoResponse>() {

        @Override
        public GetTargetInfoResponse createFromParcel(Parcel parcel) {
            return new GetTargetInfoResponse(parcel);
        }

        @Override
        public GetTargetInfoResponse[] newArray(int i) {
            return new GetTargetInfoResponse[i];
        }
    };
    private String name;
    private int versionCode;
    private String versionName;
    /**
     * -1 until set. The parcel carries it, so a rebuilt object still shows -1 when no sub version
     * was set.
     */
    private int subVersionCode = -1;
    private String subVersionName;
    /**
     * Uses the same -1 unset marker as subVersionCode and is also carried through the parcel.
     */
    private int quantity = -1;
    private int productID;
    private int vendorID;
    private int mandatoryUpgradeFlag;
    private int ubootVersionCode;
    private String ubootVersionName;
    /**
     * Starts at 0 and is carried through the parcel right after ubootVersionName.
     */
    private int codecType = 0;//解码类型

    /**
     * Written with writeIntArray and read back with createIntArray, which turns a null array back
     * into null.
     */
    private int[] mulQuantity;

    private int colorType;//产品颜色类型

    private int spatialAudioType = 0;

    private int virtualSurroundType = 0;
    /**
     * Bit 0 is read by isSupportedContinuePushOTA. The parcel does not carry this field, so a
     * rebuilt object has 0 here and the check returns false.
     */
    private int bulkDataTransmissionSupportedCase = 0;
    /**
     * Defaults to 20. The parcel does not carry it, so a rebuilt object has 20 whatever value was
     * set before.
     */
    private int otaDeviceReqResponsePacketInterval = 20;
    /**
     * Not carried by the parcel and not printed by toString, so it is visible only through its
     * getter.
     */
    private int hostBulkDataContinuePush = 0;
    private int supportPowerMode = 0;
    private int supportFunctionKey = 0;
    private int supportHotWord = 0;
    private int charsetType = 0;

    public GetTargetInfoResponse(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them: strings and ints up to
     * codecType, then the int array, then the power, function-key and hot-word flags, charset,
     * color, spatial and virtual surround types. Adding a field means inserting it at the same
     * place in both methods; otherwise every later value is read from the wrong slot.
     */
    private GetTargetInfoResponse(Parcel parcel) {
        name = parcel.readString();
        versionCode = parcel.readInt();
        versionName = parcel.readString();
        subVersionCode = parcel.readInt();
        subVersionName = parcel.readString();
        quantity = parcel.readInt();
        productID = parcel.readInt();
        vendorID = parcel.readInt();
        mandatoryUpgradeFlag = parcel.readInt();
        ubootVersionCode = parcel.readInt();
        ubootVersionName = parcel.readString();
        codecType = parcel.readInt();
        mulQuantity = parcel.createIntArray();
        supportPowerMode = parcel.readInt();
        supportFunctionKey = parcel.readInt();
        supportHotWord = parcel.readInt();
        charsetType = parcel.readInt();
        colorType = parcel.readInt();
        spatialAudioType = parcel.readInt();
        virtualSurroundType = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public int getBulkDataTransmissionSupportedCase() {
        return bulkDataTransmissionSupportedCase;
    }

    public int getCharsetType() {
        return charsetType;
    }

    public int getCodecType() {
        return codecType;
    }

    public int getColorType() {
        return colorType;
    }

    public int getHostBulkDataContinuePush() {
        return hostBulkDataContinuePush;
    }

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    public int[] getMulQuantity() {
        return mulQuantity;
    }

    public String getName() {
        return name;
    }

    public int getOtaDeviceReqResponsePacketInterval() {
        return otaDeviceReqResponsePacketInterval;
    }

    public int getProductID() {
        return productID;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSpatialAudioType() {
        return spatialAudioType;
    }

    public int getSubVersionCode() {
        return subVersionCode;
    }

    public String getSubVersionName() {
        return subVersionName;
    }

    public int getSupportFunctionKey() {
        return supportFunctionKey;
    }

    public int getSupportHotWord() {
        return supportHotWord;
    }

    public int getSupportPowerMode() {
        return supportPowerMode;
    }

    public int getUbootVersionCode() {
        return ubootVersionCode;
    }

    public String getUbootVersionName() {
        return ubootVersionName;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVirtualSurroundType() {
        return virtualSurroundType;
    }

    public boolean isSupportedContinuePushOTA() {
        // Tests only bit 0. A value of 3 gives 3 & 1 = 1, which is true; a value of 2 gives 0,
        // which is false. Other bits are ignored here.
        return (bulkDataTransmissionSupportedCase & 1) == 1;
    }

    public void setBulkDataTransmissionSupportedCase(int bulkDataTransmissionSupportedCase) {
        this.bulkDataTransmissionSupportedCase = bulkDataTransmissionSupportedCase;
    }

    public void setCharsetType(int charsetType) {
        this.charsetType = charsetType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setHostBulkDataContinuePush(int hostBulkDataContinuePush) {
        this.hostBulkDataContinuePush = hostBulkDataContinuePush;
    }

    public void setMandatoryUpgradeFlag(int mandatoryUpgradeFlag) {
        this.mandatoryUpgradeFlag = mandatoryUpgradeFlag;
    }

    public void setMulQuantity(int[] mulQuantity) {
        this.mulQuantity = mulQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtaDeviceReqResponsePacketInterval(int otaDeviceReqResponsePacketInterval) {
        this.otaDeviceReqResponsePacketInterval = otaDeviceReqResponsePacketInterval;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSpatialAudioType(int spatialAudioType) {
        this.spatialAudioType = spatialAudioType;
    }

    public void setSubVersionCode(int subVersionCode) {
        this.subVersionCode = subVersionCode;
    }

    public void setSubVersionName(String subVersionName) {
        this.subVersionName = subVersionName;
    }

    public void setSupportFunctionKey(int supportFunctionKey) {
        this.supportFunctionKey = supportFunctionKey;
    }

    public void setSupportHotWord(int supportHotWord) {
        this.supportHotWord = supportHotWord;
    }

    public void setSupportPowerMode(int supportPowerMode) {
        this.supportPowerMode = supportPowerMode;
    }

    public void setUbootVersionCode(int ubootVersionCode) {
        this.ubootVersionCode = ubootVersionCode;
    }

    public void setUbootVersionName(String ubootVersionName) {
        this.ubootVersionName = ubootVersionName;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVirtualSurroundType(int virtualSurroundType) {
        this.virtualSurroundType = virtualSurroundType;
    }

    @Override
    public String toString() {
        // subVersionCode, subVersionName and hostBulkDataContinuePush are not printed.
        return "GetTargetInfoResponse{" +
                "name='" + name + '\'' +
                ", versionCode=" + versionCode +
                ", versionName=" + versionName +
                ", quantity=" + quantity +
                ", vendorID=" + vendorID +
                ", productID=" + productID +
                ", mandatoryUpgradeFlag=" + mandatoryUpgradeFlag +
                ", ubootVersionCode=" + ubootVersionCode +
                ", ubootVersionName=" + ubootVersionName +
                ", codecType=" + codecType +
                ", mulQuantity=" + Arrays.toString(mulQuantity) +
                ", supportPowerMode=" + supportPowerMode +
                ", supportFunctionKey=" + supportFunctionKey +
                ", supportHotWord=" + supportHotWord +
                ", charsetType=" + charsetType +
                ", colorType=" + colorType +
                ", spatialAudioType=" + spatialAudioType +
                ", VirtualsurroundType=" + virtualSurroundType +
                ", bulkDataTransmissionSupportedCase=" + bulkDataTransmissionSupportedCase +
                ", otaDeviceReqResponsePacketInterval=" + otaDeviceReqResponsePacketInterval +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field; the constructor reads
        // every value back by position.
        parcel.writeString(name);
        parcel.writeInt(versionCode);
        parcel.writeString(versionName);
        parcel.writeInt(subVersionCode);
        parcel.writeString(subVersionName);
        parcel.writeInt(quantity);
        parcel.writeInt(productID);
        parcel.writeInt(vendorID);
        parcel.writeInt(mandatoryUpgradeFlag);
        parcel.writeInt(ubootVersionCode);
        parcel.writeString(ubootVersionName);
        parcel.writeInt(codecType);
        parcel.writeIntArray(mulQuantity);
        parcel.writeInt(supportPowerMode);
        parcel.writeInt(supportFunctionKey);
        parcel.writeInt(supportHotWord);
        parcel.writeInt(charsetType);
        parcel.writeInt(colorType);
        parcel.writeInt(spatialAudioType);
        parcel.writeInt(virtualSurroundType);
    }
}
