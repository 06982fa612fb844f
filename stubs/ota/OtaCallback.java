// Stand-in for the OTA progress callback of the smart-home (IoT) SDK (outside code): the steps of a
// version check and a firmware upgrade that OtaPresenter reports.
package ota;

import android.content.Context;

import firmware.FirmwareUpdateInfo;

public interface OtaCallback {
    void onCheckSuccess(String currentVersion, FirmwareUpdateInfo info);

    void onCheckFail(int code);

    void onUpgradeFail(int code);

    void showLog(String log);

    void onProgressUpdate(int progress);

    Context getContext();

    void onInstalling();

    void onSuccess();

    void onUpgrading();
}
