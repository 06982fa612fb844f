package callback;

import model.OtaDevice;

/**
 * Progress of an accessory firmware upgrade that IotCmdManager runs (version check, download,
 * install); OTATask follows it.
 */
public interface OtaListener {
    /**
     * The device's version and the newest one; answer true to download and install it.
     */
    boolean onNeedUpgrade(OtaDevice device, String currentVersion, String latestVersion);

    void onProgress(int progress);

    void onInstalling();

    void onUpgrading();

    void onSuccess(OtaDevice device);

    /**
     * device is null when the accessory could not be found.
     */
    void onFailed(OtaDevice device, int errCode, String reason);
}
