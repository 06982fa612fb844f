/*
 * Reads one device property through the central messenger and hands the raw reply string to the
 * caller's ILCCallback. getProperty reports status -1 when the connection is down or the request
 * cannot be built or sent. onPropertyResult forwards the reply untouched.
 */
package localcontrol.central;

import android.os.RemoteException;

import com.xiaomi.miot.centralclientsdk.CentralClient;

import static logging.LogCategory.LOCAL_CONTROL;
import logging.Logger2;

import localcontrol.ILCCallback;
import central.control.CentralManager;

import org.json.JSONObject;

public class PropertyGetter {

    public static final String TAG = "Central-get";

    /**
     * Request body: {"type":"iot","params":{"did":..,"siid":..,"piid":..}}. did and the ids are
     * not checked here.
     */
    public void getProperty(final String did, final int siid, final int piid, final ILCCallback callback) {

        if (!CentralManager.getInstance().isConnected()) {
            Logger2.log(LOCAL_CONTROL, TAG, "disconnect ");
            if (callback != null) {
                try {
                    callback.onStatus(-1, "");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        try {

            final JSONObject json = new JSONObject();
            json.put("type", "iot");
            final JSONObject params = new JSONObject()
                    .put("did", did)
                    .put("siid", siid)
                    .put("piid", piid);
            json.put("params", params);

            com.xiaomi.miot.centralclientsdk.CentralMessenger.request(
                    "appMsg/get", json.toString(),
                    new CentralClient.ReplyCallback() {

                        @Override
                        public void onReply(String json, Object o) {
                            // Logs the params captured from the request next to the reply.
                            Logger2.log(LOCAL_CONTROL, TAG, "prop get: " + String.valueOf(params) + "   res = " + json);

                            onPropertyResult(json, callback);
                        }
                    }, null, 5000);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                try {
                    callback.onStatus(-1, "");
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /**
     * The reply is passed on unparsed, so error replies also reach onMessage rather than onStatus.
     * Exceptions thrown by the callback are printed and dropped.
     */
    public void onPropertyResult(String json, ILCCallback callback) {


        if (callback != null) {
            try {
                callback.onMessage(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
