/*
 * Service-side implementation of the ILocalControl binder interface; every method logs and then
 * delegates to the CentralManager singleton. The client tasks in CentralCore call these methods.
 * Several methods route to a CentralManager call under a different name: for example, reset and
 * disconnect both refresh the device list.
 */
package central.control;

import android.os.RemoteException;

import localcontrol.ILCCallback;
import localcontrol.ILocalControl;
import logging.LogCategory;
import logging.Logger2;
import app.bluetooth.util.AppContext;

import org.json.JSONObject;

public class LocalControlStub extends ILocalControl.Stub {
    public static final String TAG = "Central-SM";
    @Override
    public void registerCallback(ILCCallback callback) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "setIDeviceCallback");
        // Makes the client's callback CentralManager's device listener; InitCallback sends
        // DeviceCallback here.
        CentralManager.getInstance().registerDeviceListener(callback);
    }

    @Override
    public void connect(String userId, String homeId, ILCCallback controllerManager) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "init");
        // Passes the application context with the ids. The callback receives the init result that
        // InitCallback handles.
        CentralManager.getInstance().init(AppContext.get(), userId, homeId, controllerManager);
    }

    @Override
    public void sendCommand(String jsonControlBytes, int callId, String did, int source, ILCCallback iLCCallback) throws RemoteException {
        try {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "controlDevice: " + System.currentTimeMillis());
            // A JSON parse failure, or any exception from controlDevice, goes to the caller as
            // code -105 with the exception text and is not rethrown over binder.
            JSONObject object = new JSONObject(jsonControlBytes);
            CentralManager.getInstance().controlDevice(object, callId, did, iLCCallback, source);
        } catch (Exception e) {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "controlDevice: " + e);
            if (iLCCallback != null) {
                iLCCallback.onStatus(-105, "data is error:" + e);
            }
        }
    }

    @Override
    public void queryStatus(String sceneId, ILCCallback iLCCallback) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "scene exc: " + System.currentTimeMillis());
        // Runs the scene through CentralManager.sendMessage, the same call CentralCore makes in
        // the service process.
        CentralManager.getInstance().sendMessage(sceneId, iLCCallback);
    }

    @Override
    public void requestData(String deviceId, int sid, int pid, int sn, ILCCallback iLCCallback) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "get prop");
        CentralManager.getInstance().sendRequest(deviceId, sid, pid, iLCCallback);
    }

    @Override
    public void reset() throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "scene");
        // Refreshes the device list, the same as disconnect; RequestScenesTask is the client that
        // calls this one.
        CentralManager.getInstance().refreshDeviceList();
    }

    @Override
    public boolean isConnected(String sceneId) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "dev in");
        // Reports whether the given id is an online local device.
        return CentralManager.getInstance().isLocalDeviceOnline(sceneId);
    }

    @Override
    public void subscribe(ILCCallback callback) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "setCommonCallback");
        // Stores the client's commonCallback, which unbinds the client when it receives
        // CMD_DESTROY.
        CentralManager.getInstance().setCallback(callback);
    }

    @Override
    public void destroy() throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "destroy");
        // Passes true to CentralManager.destroy. DestroyTask calls this before it unbinds.
        CentralManager.getInstance().destroy(true);
    }

    @Override
    public void disconnect() throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "device");
        // Refreshes the device list; RefreshDevicesTask is the client that calls this one.
        CentralManager.getInstance().refreshDeviceList();
    }

    @Override
    public void unregisterCallback(ILCCallback daemonSingleCallback) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "setISceneCallback");
        // Makes the given callback CentralManager's session listener; InitCallback sends the scene
        // callback here.
        CentralManager.getInstance().registerSessionListener(daemonSingleCallback);
    }

    @Override
    public void removeDevice(String homeId) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "changeHome:" + homeId);
        // Switches CentralManager to the given home; ChangeHomeTask sends it here.
        CentralManager.getInstance().changeHome(homeId);
    }

    @Override
    public boolean isSupported(String sceneId) throws RemoteException {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "scene in");
        // The same check CentralCore.hasScene makes in the service process.
        return CentralManager.getInstance().isDeviceReady(sceneId);
    }
}
