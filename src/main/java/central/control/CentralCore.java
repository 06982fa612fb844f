/*
 * Binds to a local-control service inside the same app package and forwards device, scene,
 * property and home requests to it. In the service process, queries and requests go straight to
 * CentralManager instead. init stores the user, home and converter, enables local mode and starts
 * binding. On connection the remote interface is stored, InitTask runs, and a local broadcast
 * wakes any ServiceTask that was waiting for the bind. The remote side answers through the
 * ILCCallback fields, and reset clears the cached state on unbind or disconnect so the next task
 * binds again.
 */
package central.control;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import process.ProcessNameUtil;
import localcontrol.ILCCallback;
import localcontrol.ILocalControl;
import logging.LogCategory;
import logging.Logger2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.bluetooth.util.AppContext;

/**
 * 绑定本地控制服务并转发调用
 */
public class CentralCore {
    public static final String TAG = "Central-Core";
    public static final String COMPONENT_CLASS = "com.xiaomi.smarthome.localcontrol.common.ILocalControlService";
    public static final String CMD_DESTROY = "destory";
    public static final String ACTION_SERVICE_CONNECTED = "service_connected";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    public static volatile CentralCore instance = null;
    public String homeId = "";
    public String uid = "";
    //设备状态网络变化监听
    public Set<String> devices = Collections.synchronizedSet(new HashSet<>());
    //场景有效监听
    public List<String> scenes = Collections.synchronizedList(new ArrayList<>());
    //默认网络状态
    public boolean netConnected = true;
    //默认关闭本地
    public boolean localEnabled = false;
    //回调，用来给客户端发起状态提醒
    public ILCCallback deviceCallback = new DeviceCallback(this);
    /**
     * Status reports are ignored; only onMessage updates the cached scene ids, and nothing here
     * removes them except reset, so a repeated id is added again.
     */
    public ILCCallback sceneCallback = new ILCCallback.Stub() {
        @Override
        public void onStatus(int code, String msg) throws RemoteException {

        }

        @Override
        public void onMessage(String msg) throws RemoteException {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "scene suc: " + msg);
            if (!TextUtils.isEmpty(msg)) {
                // Brackets are stripped before splitting, e.g. "[12, 34]" becomes "12, 34", splits
                // to "12" and " 34", and trims to "12" and "34"; blank pieces such as those from
                // "[]" are skipped.
                String[] array = msg.replace("[", "")
                        .replace("]", "").split(",");
                //将多个场景id资源，存入监听器
                for (int i = 0; i < array.length; i++) {
                    String id = array[i].trim();
                    if (!TextUtils.isEmpty(id)) {
                        scenes.add(id);
                    }
                }
            }
        }
    };
    public ILCCallback commonCallback = new ILCCallback.Stub() {
        @Override
        public void onStatus(int code, String msg) throws RemoteException {

        }

        @Override
        public void onMessage(String msg) throws RemoteException {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "common suc: " + msg);
            if (TextUtils.equals(CMD_DESTROY, msg)) {
                // Passing false makes destroyService only unbind locally and never start
                // DestroyTask, since the service itself asked for teardown.
                destroyService(false);
            }
        }
    };
    //远程服务端
    public ILocalControl remoteService;
    /**
     * True once bindService has accepted the request, which is before onServiceConnected supplies
     * remoteService; tasks that see bound true but no service wait for the broadcast.
     */
    public boolean bound = false;
    /**
     * Start time of the latest bind, used only to log how long the connection took.
     */
    public long bindTime = 0;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "service con:" + "time=" + (System.currentTimeMillis() - bindTime));
            // Assigned before initCore and the broadcast, so InitTask and the waiting tasks find a
            // non-null service and run at once.
            remoteService = ILocalControl.Stub.asInterface(service);
            initCore();
            //服务链接上，通知等待连接的任务继续执行
            Intent intent = new Intent(ACTION_SERVICE_CONNECTED);
            // Wakes every ServiceTask receiver registered while the bind was pending.
            LocalBroadcastManager.getInstance(AppContext.get()).sendBroadcast(intent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "service discon: ");
            //service断开链接，清空状态，下次调用时重新走bind流程
            remoteService = null;
            // Clearing bound lets the next ServiceTask.execute call bindRemote again; reset also
            // disables local mode until init runs again.
            bound = false;
            reset();
        }
    };

    /**
     * Static accessors give other code the given core's fields and methods without touching them
     * directly.
     */
    public static Set<String> getDevices(CentralCore core) {
        return core.devices;
    }

    public static void unbindFromCore(CentralCore core) {
        core.unbind();
    }

    public static ILocalControl getService(CentralCore core) {
        return core.remoteService;
    }

    public static String getUid(CentralCore core) {
        return core.uid;
    }

    public static String getHomeId(CentralCore core) {
        return core.homeId;
    }

    public static ILCCallback getDeviceCallback(CentralCore core) {
        return core.deviceCallback;
    }

    public static ILCCallback getSceneCallback(CentralCore core) {
        return core.sceneCallback;
    }

    public static ILCCallback getCommonCallback(CentralCore core) {
        return core.commonCallback;
    }

    public static void notifyFailedOn(CentralCore core, ILCCallback callback) {
        core.notifyFailed(callback);
    }

    public static CentralCore getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the locked check stops two threads from each creating one.
        if (instance == null) {
            synchronized (CentralCore.class) {
                if (instance == null) {
                    instance = new CentralCore();
                }
            }
        }
        return instance;
    }

    public void initCore() {
        //在服务端就绪后，通信对象就绪，发送初始化请求
        new InitTask(this).execute();
    }

    //查询是否具备该场景
    public boolean hasScene(String sceneId) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "scene: id = " + sceneId + " & " + netConnected + "  && " + localEnabled);
        // In the service process the answer comes from CentralManager; elsewhere it comes from the
        // cached scene list, and only while local mode is ready.
        if (ProcessNameUtil.isServiceProcess(AppContext.get())) {
            return CentralManager.getInstance().isDeviceReady(sceneId);
        }
        if (isLocalReady()) {
            return scenes.contains(sceneId);
        } else {
            return false;
        }
    }

    public boolean isLocalEnabled() {
        return localEnabled;
    }

    //查询是否具备该设备
    public boolean hasDevice(String did) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "dev: did= " + did + " & " + netConnected + "  & " + localEnabled);
        if (ProcessNameUtil.isServiceProcess(AppContext.get())) {
            return CentralManager.getInstance().isLocalDeviceOnline(did);
        }
        if (isLocalReady()) {
            return devices.contains(did);
        } else {
            return false;
        }
    }

    public boolean canControlDevice(String did) {
        if (ProcessNameUtil.isServiceProcess(AppContext.get())) {
            // Service process needs both the manager's local control and permission for this
            // device.
            return CentralManager.getInstance().isLocalControlAvailable() && CentralManager.getInstance().canControl(did);
        }
        // With local ready and netConnected true this returns false even for a known device, so
        // the request takes the network path.
        if (isLocalReady()) {
            //仅在网络不可用时走本地控制
            return !netConnected && hasDevice(did);
        } else {
            return false;
        }
    }

    public boolean isNetConnected() {
        if (ProcessNameUtil.isServiceProcess(AppContext.get())) {
            return netConnected;
        }
        // Outside the service process, when local mode is not ready the network is reported as
        // connected regardless of the flag.
        return isLocalReady() ? netConnected : true;
    }

    //本地是否就绪
    public boolean isLocalReady() {
        // localEnabled is set by init and cleared by reset; remoteService appears only after
        // onServiceConnected, so both must hold.
        return localEnabled && remoteService != null;
    }

    //通讯请求失败
    public final void notifyFailed(ILCCallback callback) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "controlDeviceByLocal: notifyFailed");
        if (null != callback) {
            try {
                // Any exception thrown by the callback is only logged, so the caller of
                // notifyFailed never sees it.
                callback.onStatus(-10000, "failed");
            } catch (Exception e) {
                Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "controlDeviceByLocal: ex " + e);
            }
        }
    }

    public void requestDevices() {
        new RefreshDevicesTask(this).execute();
    }

    public void requestScenes() {
        new RequestScenesTask(this).execute();
    }

    public final void reset() {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "reset");
        localEnabled = false;
        // Back to the field defaults: local off and network assumed connected.
        netConnected = true;
        devices.clear();
        scenes.clear();
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public final void unbind() {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "unbind: ");
        // unbindService is called only when a bind was accepted; reset runs either way.
        if (bound) {
            AppContext.get().unbindService(serviceConnection);
            remoteService = null;
            bound = false;
        }
        reset();
    }

    public final void bindRemote() {
        bindTime = System.currentTimeMillis();
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "bind: " + bindTime);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AppContext.get().getPackageName(), COMPONENT_CLASS));
        // The connection arrives later through serviceConnection; a false result leaves
        // remoteService null and ServiceTask reports onBindFailed.
        bound = AppContext.get().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void changeHomeId(String homeId) {
        this.homeId = homeId;
        // The field is updated at once, before ChangeHomeTask runs or waits for a bind.
        new ChangeHomeTask(this, homeId).execute();
    }

    public void controlDevice(final String data, final int messageType, final String deviceId, final int sn, final ILCCallback iLCCallback) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "controlDevice: " + deviceId + "  source=" + sn);
        if (ProcessNameUtil.isServiceProcess(AppContext.get())) {
            try {
                CentralManager.getInstance().controlDevice(new JSONObject(data), messageType, deviceId, iLCCallback, 2);
            } catch (JSONException e) {
                // Malformed JSON in data reports failure to the callback instead of throwing.
                notifyFailed(iLCCallback);
                e.printStackTrace();
            }
        } else {
            new ControlDeviceTask(this, data, messageType, deviceId, sn, iLCCallback).execute();
        }
    }

    public void destroyService(boolean shutdown) {
        // DestroyTask runs only with a live service and shutdown true; otherwise, including
        // shutdown with no service, the core just unbinds and resets.
        if (null != remoteService && shutdown) {
            new DestroyTask(this).execute();
        } else {
            unbind();
        }
    }

    public void execScene(final String sceneId, final ILCCallback iLCCallback) {
        if (ProcessNameUtil.isServiceProcess(AppContext.get())) {
            CentralManager.getInstance().sendMessage(sceneId, iLCCallback);
        } else {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "scene exc: " + sceneId);
            new ExecSceneTask(this, sceneId, iLCCallback).execute();
        }
    }

    public void getProp(final String deviceId, final int messageType, final int id, final int sn, final ILCCallback iLCCallback) {
        if (ProcessNameUtil.isServiceProcess(AppContext.get())) {
            CentralManager.getInstance().sendRequest(deviceId, messageType, id, iLCCallback);
        } else {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "get prop: " + deviceId + "  &&sid=" + messageType + "  &&pid=" + id + "  " + netConnected + "  && " + localEnabled);
            new GetPropTask(this, deviceId, messageType, id, sn, iLCCallback).execute();
        }
    }

    public Set<String> getDeviceIds() {
        return devices;
    }

    public ParamConverter getConverter() {
        return converter;
    }

    /**
     * Set by init; stays null until init is called.
     */
    public ParamConverter converter;

    public interface ParamConverter {
        int MODE_ONE = 1, MODE_TWO = 2;

        ConvertResult convert(JSONObject jsonParamsInput, JSONObject jsonDeviceOffline, int mode);
    }

    //发起初始化方法
    public void init(String uid, String homeId, ParamConverter converter) {
        // Local mode is enabled before binding so isLocalReady turns true as soon as the service
        // connects.
        localEnabled = true;
        this.uid = uid;
        this.homeId = homeId;
        this.converter = converter;
        bindRemote();
    }

    /**
     * Each subclass supplies runRemote and onBindFailed; execute runs the remote call now if
     * connected, otherwise binds and defers it until the connected broadcast.
     */
    public abstract class ServiceTask {
        //绑定失败时回调
        public abstract void onBindFailed();
        //调用服务端执行
        public abstract void runRemote() throws Exception;
        //try bind，尝试重新绑定连接后执行
        public void execute() {
            if (null != remoteService) {
                // Locking on CentralCore.class runs remote calls one at a time across tasks,
                // including deferred ones, and shares the lock with getInstance.
                synchronized (CentralCore.class) {
                    try {
                        runRemote();
                    } catch (Exception e) {
                        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "remote ex: " + e.getMessage());
                    }
                }
            } else {
                //当前未绑定时，发起绑定
                if (!bound) {
                    // Only starts a bind when none was accepted before, so several waiting tasks
                    // share one pending bind.
                    bindRemote();
                }
                // Checked again because bindRemote has just updated bound.
                if (!bound) {
                    Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "service not found???");
                    //实在绑定失败，提早结束
                    onBindFailed();
                } else {
                    IntentFilter intentFilter = new IntentFilter(ACTION_SERVICE_CONNECTED);
                    // Each waiting task registers its own receiver and unregisters it on the first
                    // broadcast, so runRemote runs once; if the service never connects, the task
                    // never runs and onBindFailed is not called.
                    BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            //监听到bind的service真正成功后
                            LocalBroadcastManager.getInstance(AppContext.get()).unregisterReceiver(this);
                            synchronized (CentralCore.class) {
                                try {
                                    //再次尝试执行方法
                                    runRemote();
                                } catch (Exception e) {
                                    Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "remote ex: " + e.getMessage());
                                }
                            }
                        }
                    };
                    LocalBroadcastManager.getInstance(AppContext.get()).registerReceiver(receiver, intentFilter);
                }
            }
        }
    }

    /**
     * Result of ParamConverter.convert; success starts true and params stays null until set.
     */
    public static class ConvertResult {
        public boolean success = true;
        public JSONObject params;

        public JSONObject getParams() {
            return params;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setParams(JSONObject params) {
            this.params = params;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @NonNull
        @Override
        public String toString() {
            return "isConvertSuccuss = " + success + ", conertParams = " + params;
        }
    }
}
