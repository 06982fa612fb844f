/*
 * Parses device messages from the service as JSON text and updates CentralCore's shared state. A
 * "did" message adds device ids to the devices set, and a "net" message sets netConnected.
 * InitCallback registers this callback through registerCallback.
 */
package central.control;

import android.os.RemoteException;
import android.text.TextUtils;

import localcontrol.ILCCallback;
import logging.LogCategory;
import logging.Logger2;

import org.json.JSONObject;

public class DeviceCallback extends ILCCallback.Stub {
    public final CentralCore core;

    public DeviceCallback(CentralCore core) {
        this.core = core;
    }

    @Override
    public void onStatus(int code, String msg) throws RemoteException {

    }

    @Override
    public void onMessage(String msg) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "dev suc: " + msg);
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                String sign = "did";
                String type = json.optString("type");
                if (TextUtils.equals(type, sign)) {
                    // Example: value "d1, d2" splits and trims to d1 and d2. Blank pieces are
                    // skipped, and the set ignores ids already present.
                    String[] array = json.optString("value").split(",");
                    //将多个待监听的设备id，存入监听器
                    for (int i = 0; i < array.length; i++) {
                        String did = array[i].trim();
                        if (!TextUtils.isEmpty(did)) {
                            CentralCore.getDevices(core).add(did);
                        }
                    }
                } else if (TextUtils.equals(type, "net")) {
                    // optBoolean gives false when value is missing or not convertible, which marks
                    // the network as down.
                    core.netConnected = json.optBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
