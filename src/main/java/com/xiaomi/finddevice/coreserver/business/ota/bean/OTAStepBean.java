/*
 * Describes one step of the OTA flow as sent to the mission listener: a step tag from the
 * constants below, a success flag, a message and a progress percentage. Only finish reports also
 * set a version.
 */
package com.xiaomi.finddevice.coreserver.business.ota.bean;

import androidx.annotation.NonNull;

public class OTAStepBean {

    /**
     * Step tags: the beacon task sends OPEN_MI_BEACON, and OTATask sends the others as the update
     * starts, progresses, installs, finishes or is skipped.
     */
    public static final String OPEN_MI_BEACON = "OPEN_MI_BEACON";
    public static final String OTA_START = "OTA_START";
    public static final String OTA_FINISH = "OTA_FINISH";
    public static final String OTA_PROGRESS = "OTA_PROGRESS";
    public static final String OTA_INSTALLING = "OTA_INSTALLING";
    public static final String OTA_NO_NEED = "OTA_NO_NEED";

    public String step;
    public boolean isSuccess;
    public String message;
    /**
     * Fixed at construction. OTA_PROGRESS steps carry the scaled percentage, OTA_INSTALLING
     * carries 100, and the other steps carry 0.
     */
    private final int progress;

    private String version;

    public OTAStepBean(String step, boolean isSuccess, String message, int progress) {
        this.step = step;
        this.isSuccess = isSuccess;
        this.message = message;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @NonNull
    @Override
    public String toString() {
        // The version is not included in the string.
        return "OTAStepBean{" +
                "step='" + step + '\'' +
                ", isSuccess=" + isSuccess +
                ", message='" + message + '\'' +
                ", progress=" + progress +
                '}';
    }
}
