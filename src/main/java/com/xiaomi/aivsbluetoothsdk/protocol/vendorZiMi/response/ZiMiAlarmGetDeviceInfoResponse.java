/*
 * Carries the settings a device reports: clock format, lights, volumes, screen brightness, night
 * mode, alarm and reminder counts, and audio and key options such as EQ, game mode and function
 * keys. Each field is written by its setter and read back unchanged by its getter. Nothing here
 * checks ranges or ties one field to another. Six of the int fields start at -1 rather than 0.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZimiFunctionKey;

import java.util.List;

/**
 * 获取闹钟设备相关设置信息
 */
public class ZiMiAlarmGetDeviceInfoResponse extends VendorCommonResponse {
    /**
     * These ten fields keep Java's default of 0 when never set, so a 0 here can mean either unset
     * or a reported 0.
     */
    private int timeFormat;
    private int lightIndicators;
    private int deviceVolume;
    private int alarmVolume;
    private int screenBrightness;
    /**
     * Null until setNightMode is called; toString then prints "null" for it.
     */
    private NightMode nightMode;
    private int alarmCount;
    private int remindCount;
    private int lightScene;
    private int lightEffect;

    /**
     * These six start at -1, so a field the reply never set stays -1 and can be told apart from a
     * reported 0.
     */
    private int volumeAutoControl = -1;
    private int eqMode = -1;
    private int gameMode = -1;
    private int ancTurbo = -1;
    private int findEnable = -1;
    private int earbudId = -1;

    /**
     * Raw bytes kept as given: setKeySwitch stores the caller's array and getKeySwitch returns
     * that same array, so a write through either reference changes this object.
     */
    private byte[] keySwitch;
    /**
     * Null until set; the setter keeps the caller's list rather than a copy.
     */
    private List<ZimiFunctionKey> functionKeys;
    /**
     * Unlike the -1 group above, this defaults to 0.
     */
    private int chargingMode;


    public int getAlarmCount() {
        return alarmCount;
    }

    public int getAlarmVolume() {
        return alarmVolume;
    }

    public int getAncTurbo() {
        return ancTurbo;
    }

    public int getChargingMode() {
        return chargingMode;
    }

    public int getDeviceVolume() {
        return deviceVolume;
    }

    public int getEarbudId() {
        return earbudId;
    }

    public int getEqMode() {
        return eqMode;
    }

    public int getFindEnable() {
        return findEnable;
    }

    public List<ZimiFunctionKey> getFunctionKeys() {
        return functionKeys;
    }

    public int getGameMode() {
        return gameMode;
    }

    public byte[] getKeySwitch() {
        return keySwitch;
    }

    public int getLightEffect() {
        return lightEffect;
    }

    public int getLightIndicators() {
        return lightIndicators;
    }

    public int getLightScene() {
        return lightScene;
    }

    public NightMode getNightMode() {
        return nightMode;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public int getVolumeAutoControl() {
        return volumeAutoControl;
    }

    /**
     * alarmCount and remindCount are stored as given and are not tied to any alarm or reminder
     * list here.
     */
    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setAlarmVolume(int alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public void setAncTurbo(int ancTurbo) {
        this.ancTurbo = ancTurbo;
    }

    public void setChargingMode(int chargingMode) {
        this.chargingMode = chargingMode;
    }

    public void setDeviceVolume(int deviceVolume) {
        this.deviceVolume = deviceVolume;
    }

    public void setEarbudId(int earbudId) {
        this.earbudId = earbudId;
    }

    public void setEqMode(int eqMode) {
        this.eqMode = eqMode;
    }

    public void setFindEnable(int findEnable) {
        this.findEnable = findEnable;
    }

    public void setFunctionKeys(List<ZimiFunctionKey> functionKeys) {
        this.functionKeys = functionKeys;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setKeySwitch(byte[] keySwitch) {
        this.keySwitch = keySwitch;
    }

    public void setLightEffect(int lightEffect) {
        this.lightEffect = lightEffect;
    }

    public void setLightIndicators(int lightIndicators) {
        this.lightIndicators = lightIndicators;
    }

    public void setLightScene(int lightScene) {
        this.lightScene = lightScene;
    }

    public void setNightMode(NightMode nightMode) {
        this.nightMode = nightMode;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    public void setScreenBrightness(int screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Any int is accepted, including -1, which makes the field read as unset again.
     */
    public void setVolumeAutoControl(int volumeAutoControl) {
        this.volumeAutoControl = volumeAutoControl;
    }

    @Override
    public String toString() {
        // Prints every field except keySwitch; the function key list appears under the label
        // functionKey, and only the first two values are wrapped in single quotes.
        return "ZiMiAlarmGetDeviceInfoResponse{" +
                "timeFormat='" + timeFormat + '\'' +
                ", lightIndicators='" + lightIndicators + '\'' +
                ", deviceVolume=" + deviceVolume +
                ", alarmVolume=" + alarmVolume +
                ", screenBrightness=" + screenBrightness +
                ", nightMode=" + nightMode +
                ", alarmCount=" + alarmCount +
                ", remindCount=" + remindCount +
                ", lightScene=" + lightScene +
                ", lightEffect=" + lightEffect +
                ", chargingMode=" + chargingMode +
                ", functionKey=" + functionKeys +
                ", volumeAutoControl=" + volumeAutoControl +
                ", eqMode=" + eqMode +
                ", gameMode=" + gameMode +
                ", ancTurbo=" + ancTurbo +
                ", findEnable=" + findEnable +
                ", earbudId=" + earbudId +
                '}';
    }
}
