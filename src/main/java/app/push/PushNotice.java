/*
 * Notice push that adds user, device, noise-state and component fields to the shared PushPayload
 * header; PushParser.parseNoticePush fills it from JSON. Apart from toString, its methods are
 * plain getters and setters, except getComponentIdList, which creates the list on first use.
 */
package app.push;

import java.util.ArrayList;
import java.util.List;

public class PushNotice extends PushPayload {
    /**
     * PushParser stores 0 here when the JSON has no userId, because optLong defaults to 0, so a
     * zero ID can mean the key was missing.
     */
    public long userId;
    public String name;
    public String item;
    public String targetFid;
    public String nickname;


    public long targetUserId;
    /**
     * noiseStatus and noiseMsgId are empty strings, not null, when parsed from JSON without those
     * keys.
     */
    public String noiseStatus;

    public String noiseMsgId;

    /**
     * Set from optLong, so an absent key leaves 0, which looks the same as an explicit zero.
     */
    public long noiseEndTime;

    public String fid;
    public String deviceName;

    public String deviceType;

    public String imageUrl;

    public String disableUrl;
    /**
     * supportCmds is kept as one raw string; nothing here splits it.
     */
    public String supportCmds;

    public long foundedTimestamp;

    public String ePubKeyHash;

    /**
     * Holds decimal strings built from the integers in the JSON componentIdList array; for
     * example, [3, 12] becomes ["3", "12"]. Parsing sets an empty list, not null, when the array
     * is missing.
     */
    public List<String> componentIdList;

    public long getTargetUserId() {
        return targetUserId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Stores the given reference as it is, so later changes to that list show through the getter.
     */
    public void setComponentIdList(List<String> componentIdList) {
        this.componentIdList = componentIdList;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisableUrl(String disableUrl) {
        this.disableUrl = disableUrl;
    }

    public void setNoiseEndTime(long noiseEndTime) {
        this.noiseEndTime = noiseEndTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFoundedTimestamp(long foundedTimestamp) {
        this.foundedTimestamp = foundedTimestamp;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNoiseMsgId(String noiseMsgId) {
        this.noiseMsgId = noiseMsgId;
    }

    public void setNoiseStatus(String noiseStatus) {
        this.noiseStatus = noiseStatus;
    }

    public void setEPubKeyHash(String ePubKeyHash) {
        this.ePubKeyHash = ePubKeyHash;
    }

    public void setSupportCmds(String supportCMDList) {
        this.supportCmds = supportCMDList;
    }

    public void setTargetFid(String targetFid) {
        this.targetFid = targetFid;
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Never returns null: a null field is replaced by a new empty list that is kept, so items
     * added through the returned list stay in this notice.
     */
    public List<String> getComponentIdList() {
        if (componentIdList == null) {
            componentIdList = new ArrayList<>();
        }
        return componentIdList;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisableUrl() {
        return disableUrl;
    }

    public long getNoiseEndTime() {
        return noiseEndTime;
    }

    public String getFid() {
        return fid;
    }

    public long getFoundedTimestamp() {
        return foundedTimestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNoiseMsgId() {
        return noiseMsgId;
    }

    public String getNoiseStatus() {
        return noiseStatus;
    }

    public String getEPubKeyHash() {
        return ePubKeyHash;
    }

    public String getSupportCmds() {
        return supportCmds;
    }

    public String getTargetFid() {
        return targetFid;
    }

    /**
     * Reads the field directly, so componentIdList prints as null if it was never set or fetched.
     * supportCmds and content are left out.
     */
    @Override
    public String toString() {
        return "NoticePush{" +
                "userId=" + userId +
                ", name='" + name + '\'' +
                ", item='" + item + '\'' +
                ", targetFid='" + targetFid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ePubKeyHash='" + ePubKeyHash + '\'' +
                ", targetUserId=" + targetUserId +
                ", noiseStatus='" + noiseStatus + '\'' +
                ", noiseMsgId='" + noiseMsgId + '\'' +
                ", noiseEndTime=" + noiseEndTime +
                ", fid='" + fid + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", disableUrl='" + disableUrl + '\'' +
                ", foundedTimestamp=" + foundedTimestamp +
                ", componentIdList=" + componentIdList +
                ", version=" + version +
                ", type='" + type + '\'' +
                ", msgId=" + msgId +
                ", timestamp=" + timestamp +
                '}';
    }
}
