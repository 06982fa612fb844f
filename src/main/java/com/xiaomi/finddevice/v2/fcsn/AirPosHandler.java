/*
 * Handles AirPods-style accessories for the find feature through one shared instance, plus a
 * static status query. getAirpodsStatus sends a session public key and a MAC to a Bluetooth
 * content provider, then decrypts the reply with the same session and parses it into an
 * AccessoryInfo. airpodsConnect and airpodsDisConnect decrypt an incoming payload with
 * FcsnProvider.decryptData and forward the parsed accessory to AirpodsDeviceStateManager with true
 * or false. airpodsConnect also requests that accessory find be opened first. Every method turns
 * an exception into a null return.
 */
package com.xiaomi.finddevice.v2.fcsn;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.BusinessOpenAccessory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.AirpodsCallbackHelper;

import airpods.AirpodsDeviceStateManager;

import app.bluetooth.BluetoothDeviceNames;
import app.proxy.Logger;

import org.json.JSONObject;

public class AirPosHandler {
    public static final String DEVICE_TYPE_APPLE_AIRPODS = "apple_airpods";

    private static final String TAG = "AirPosHandler";

    private static final AirPosHandler INSTANCE = new AirPosHandler();

    private AirPosHandler() {
    }

    public static AirPosHandler getInstance() {
        return INSTANCE;
    }

    public static final String METHOD_AIRPODS_CONNECT = "airpodsConnect";
    public static final String METHOD_AIRPODS_DISCONNECT = "airpodsDisConnect";
    public static final String METHOD_CLOSE_ACCESSORY_FIND = "closeAccessoryFind";
    private static final String AIRPODS_URI = "content://com.android.bluetooth.ble.app.headsetdata.provider";

    private static final String GET_AIRPODS_STATUS = "getAirpodsStatus";
    /**
     * 获取AirPods/Beats设备状态
     * 通过ContentProvider从蓝牙应用获取加密的设备信息并解密
     *
     * @param mac MAC地址
     * @return 设备状态信息，包含所有设备详细信息；失败时返回null
     */
    public static FcsnProvider.AccessoryInfo getAirpodsStatus(Context context,String mac){
        Uri uri = Uri.parse(AIRPODS_URI);
        Bundle extras = new Bundle();
        // The public key sent and the session ID used for decryption both come from this one
        // session bundle, so the reply can only be decrypted under the session that supplied the
        // key.
        Bundle sessionBundle = FcsnProvider.getSessionKey(context, "", null);
        extras.putString("pubkey", sessionBundle.getString("publicKeyBase64"));
        extras.putString("mac", mac);

        long sessionId = sessionBundle.getLong("sessionId");

        try {
            // A null reply, or any exception from the call, the decryption or the JSON parsing,
            // makes this method return null.
            Bundle result = context.getContentResolver().call(uri,GET_AIRPODS_STATUS,null, extras);
            if (result == null) {
                Logger.warn(TAG, "Failed to get getAirpodsStatus");
                return null;
            } else {
                String decrypted = SecureSessionManager.getInstance().decrypt(sessionId,result.getString("encryptedData"));
                Logger.warn(TAG, "getAirpodsStatus: decrypt=" + decrypted);
                FcsnProvider.AccessoryInfo accessoryInfo = new FcsnProvider.AccessoryInfo(new JSONObject(decrypted));
                // Each device detail is logged before the parsed info is returned to the caller.
                for (FcsnProvider.AccessoryInfo.DeviceDetail deviceDetail : accessoryInfo.devices) {
                    Logger.warn(TAG, "Device info: type=" + deviceDetail.type +
                            ", batteryLevel=" + deviceDetail.batteryLevel +
                            ", isInbox=" + deviceDetail.isInbox +
                            ", isWearing=" + deviceDetail.isWearing);
                }
                return accessoryInfo;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Failed to getHeadsetStatus", e);
            return null;
        }
    }

    public Bundle airpodsConnect(Context context, String mac, Bundle extras) {
        try {
            // The session ID defaults to -1 when the extras do not carry one, and it is passed on
            // to decryptData as it is.
            long sessionId = extras.getLong("sessionId", -1L);
            String encryptedData = extras.getString("encryptedData");
            JSONObject data = FcsnProvider.decryptData(sessionId, encryptedData);
            Logger.debug(TAG, "airpodsConnect: " + data);
            FcsnProvider.AccessoryInfo accessoryInfo = FcsnProvider.parseAndLogDeviceInfo(data);
            // 打开无感精寻
            String deviceName = BluetoothDeviceNames.getDeviceName(context,accessoryInfo.mac);
            // Without a known device name, the method returns null before requesting the open and
            // before any state change.
            if(deviceName == null) {
                Logger.warn(TAG, "airpodsConnect: name is null");
                return null;
            }

            // 打开
            AccessoryOpenBean param = new AccessoryOpenBean.Builder(context, accessoryInfo.mac, accessoryInfo.modelName)
                    .setDeviceName(BluetoothDeviceNames.getDeviceName(context, accessoryInfo.mac))
                    .buildAirpods();

            BusinessOpenAccessory.getInstance().openAccessoryFind(param, new BusinessOpenAccessory.OpenAccessoryFindCallback() {
                @Override
                public void onResultFinish(int stageSuccessCode, int stageErrorCode, AccessoryOpenBean accessoryOpenBean) {
                    boolean result = AirpodsCallbackHelper.openFindParse(stageSuccessCode,stageErrorCode).executeResult;
                }
            });

            // The success bundle is built right after openAccessoryFind returns and does not
            // depend on the stage codes given to the callback.
            Bundle result = new Bundle();
            result.putBoolean("success", true);
            // The state manager is told the accessory is connected only after the open request has
            // been made.
            AirpodsDeviceStateManager.Companion.getInstance().handleAccessoryInfoChange(accessoryInfo,true);
            return result;
        } catch (Exception e) {
            Logger.warn(TAG, "mmaConnect error: " + e.getMessage());
            return null;
        }
    }

    public Bundle airpodsDisConnect(Context context,String mac, Bundle extras) {
        try {
            // The payload is decrypted the same way as on connect, but no find-close request is
            // issued before the state change.
            long sessionId = extras.getLong("sessionId", -1L);
            String encryptedData = extras.getString("encryptedData");
            JSONObject data = FcsnProvider.decryptData(sessionId, encryptedData);
            FcsnProvider.AccessoryInfo accessoryInfo = FcsnProvider.parseAndLogDeviceInfo(data);
            Logger.warn(TAG, "mmaDisconnect success: sessionId=" + sessionId);

            Bundle result = new Bundle();
            result.putBoolean("success", true);
            // false marks the accessory as disconnected in the state manager.
            AirpodsDeviceStateManager.Companion.getInstance().handleAccessoryInfoChange(accessoryInfo,false);
            return result;
        } catch (Exception e) {
            Logger.warn(TAG, "mmaDisconnect error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Only logs the accessory and returns an empty Bundle; it changes no state.
     */
    public Bundle closeAirpodsFind(Context context, FcsnProvider.AccessoryInfo accessoryInfo,Bundle extras){
        try {
            Logger.debug(TAG, "closeAirpodsFind: accessoryInfo=" + accessoryInfo);
            return new Bundle();
        } catch (Exception e) {
            Logger.warn(TAG, "closeAccessoryFind error: " + e.getMessage());
            return null;
        }
    }
}
