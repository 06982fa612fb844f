package app.prisavia;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.MiuiHeadsetService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds to the headset service on construction and forwards commands to it; every command method
 * quietly does nothing or returns "" until onServiceConnected has stored mService.
 */
public class PrisaViaHelper {
    public static final String TAG = "IPrisaViaHelper";

    public Context mContext;
    public MiuiHeadsetService mService;
    public IBinder mBinder;

    public BluetoothDevice mDevice;

    public static final int CMD_SET_PLUGIN_STATE = 120;
    public static final String PLUGIN_SETTINGS_KEY = "bt_plugin_settings_qigsaw";

    public static final int CMD_SET_SPACE_SOUND = 119;
    public static final int CMD_GET_CONFIG = 132;
    public static final String GET_INTERFACE_VERSION = "GET_INTERFACE_VERSION";
    public static final String GET_LEA_MMA_CONFIG = "GET_LEA_MMA_CONFIG";
    public static final String GET_LEA_DEVICE_CONFIG = "GET_LEA_DEVICE_CONFIG";

    /**
     * Prefixes the plugin settings key so that each user profile reads its own value.
     */
    public static final int USER_ID = Process.myUserHandle().hashCode();
    public static final int SPATIAL_FLAG = 1 << 4;

    /**
     * Unlinks itself and clears mService and mBinder after the binder dies.
     */
    public IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "binderDied");
            if (mBinder != null) {
                mBinder.unlinkToDeath(mDeathRecipient, 0);
            }
            mService = null;
            mBinder = null;
        }
    };

    public ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            Log.d(TAG, "onBindingDied");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.d(TAG, "onNullBinding");
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder != null) {
                // mService is set only for a non-null binder, so a null binding leaves the helper
                // unusable without any exception.
                mService = MiuiHeadsetService.MiuiHeadsetServiceStub.asInterface(iBinder);
                try {
                    iBinder.linkToDeath(mDeathRecipient, 0);
                    mBinder = iBinder;
                } catch (Exception e) {
                    Log.e(TAG, "linkToDeath error " + e);
                    mService = null;
                }
                Log.d(TAG, "onServiceConnected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mService = null;
        }
    };

    public PrisaViaHelper(Context context) {
        mDevice = null;
        mService = null;
        mBinder = null;
        mContext = context;
        // Binding is asynchronous, so mService is still null when the constructor returns.
        bindService();
    }

    public final void unbindService() {
        try {
            // The binder is unlinked only if it is still set; a failed unlink does not skip
            // unbindService.
            if (mBinder != null) {
                try {
                    mBinder.unlinkToDeath(mDeathRecipient, 0);
                } catch (Exception e) {
                    Log.e(TAG, "error unlink binder" + e);
                }
                mBinder = null;
            }
            mContext.unbindService(mServiceConnection);
            mService = null;
            Log.i(TAG, "-unBindService-");
        } catch (Exception e) {
            Log.e(TAG, "error unbind service" + e);
        }
    }

    public void bindService() {
        try {
            Log.i(TAG, "-bindService-");
            Intent intent = new Intent("miui.bluetooth.mible.BluetoothHeadsetService");
            intent.setPackage("com.xiaomi.bluetooth");
            ServiceConnection serviceConnection = this.mServiceConnection;
            if (serviceConnection != null) {
                // BIND_AUTO_CREATE starts the service if it is not running.
                if (!mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    Log.e(TAG, "bindService failed");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "binder service " + e);
        }
    }

    public void changeHeadsetSpaceSoundState(BluetoothDevice device, boolean isTrueWirelessSupport, boolean isAnalyticalMode) {
        try {
            if (mService != null) {
                // The payload is "true,false" style text: the split flag first, then the
                // analytical-mode flag.
                StringBuilder sb = new StringBuilder();
                sb.append(String.valueOf(isTrueWirelessSupport));
                sb.append(",");
                sb.append(String.valueOf(isAnalyticalMode));
                String value = sb.toString();
                mService.sendCommandForResult(CMD_SET_SPACE_SOUND, value, device);
                Log.i(TAG, "-changeHeadsetSpaceSoundState- " + value);
            }
        } catch (Exception e) {
            Log.e(TAG, "change Headset Space Sound State error: " + e);
        }
    }

    public String getLeaDeviceConfig(BluetoothDevice device) {
        try {
            if (mService == null || device == null) {
                Log.d(TAG, "service is null or target device is null " + mService + " " + device);
                return "";
            }
            // Config queries share CMD_GET_CONFIG and are told apart by the key; the two "NULL"
            // fields fill its three-part "|" format.
            String value = GET_LEA_DEVICE_CONFIG + "|" + "NULL" + "|" + "NULL";
            return mService.sendCommandForResult(CMD_GET_CONFIG, value, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLeaMmaConfig(BluetoothDevice device) {
        try {
            if (mService == null || device == null) {
                Log.d(TAG, "service is null or target device is null " + mService + " " + device);
                return "";
            }
            String value = GET_LEA_MMA_CONFIG + "|" + "NULL" + "|" + "NULL";
            return mService.sendCommandForResult(CMD_GET_CONFIG, value, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getInterfaceVersion(BluetoothDevice device) {
        try {
            if (mService == null || device == null) {
                Log.d(TAG, "service is null or target device is null " + mService + " " + device);
                return "";
            }
            String value = GET_INTERFACE_VERSION + "|" + "NULL" + "|" + "NULL";
            return mService.sendCommandForResult(CMD_GET_CONFIG, value, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Support is judged only by the service returning a non-empty name for the device; a null
     * service, empty name or exception all give false.
     */
    public boolean checkHeadsetPluginSupport(BluetoothDevice device) {
        try {
            if (mService != null) {
                Log.d(TAG, "service is connect");
                String deviceRemoteName = mService.getDeviceName(device);
                if (!TextUtils.isEmpty(deviceRemoteName)) {
                    Log.d(TAG, "checkHeadsetPluginSupport true");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "checkHeadsetPluginSupport error " + e);
        }
        Log.d(TAG, "checkHeadsetPluginSupport false");
        return false;
    }

    public void startMiuiHeadsetSpatialAudio(BluetoothDevice device, boolean isTrueWirelessSupport, String currentCodec, String maxSpeakerAudioFormatSupport) {
        String settings_verison;
        // device is dereferenced before the try, so a null device throws to the caller.
        Log.d(TAG, "startMiuiHeadsetSpatialAudio: " + device.getAddress());
        Log.d(TAG, "split: " + isTrueWirelessSupport + ", type: " + currentCodec + ", state: " + maxSpeakerAudioFormatSupport);
        try {
            if (mContext == null || mService == null) {
                Log.d(TAG, "mContext or mService is null" + (mContext == null) + (mService == null));
                return;
            }
            settings_verison = Settings.Global.getString(mContext.getContentResolver(), USER_ID + "#" + PLUGIN_SETTINGS_KEY);
            Log.d(TAG, "current_settings_verison " + settings_verison);
            if (TextUtils.isEmpty(settings_verison)) {
                Log.d(TAG, "plugin is mot start");
                return;
            }
            // Sends the stored settings value as the plugin version; any reply other than "true"
            // is only logged and does not stop the launch.
            String pluginVersion = settings_verison + "";
            String ret = mService.sendCommandForResult(CMD_SET_PLUGIN_STATE, pluginVersion, device);
            if (!"true".equals(ret)) {
                Log.e(TAG, "plugin not surpport: " + ret);
            }
            Log.d(TAG, "current settings verison:" + settings_verison);
            Log.d(TAG, "Device:" + device.getAddress() + ", plugin state:" + ret);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "phoneChangeHeadsetVirtualSurround error " + e);
        }
        // Reached after a caught exception too, so the activity starts even when the plugin state
        // could not be sent. The early returns above are the only paths that skip it.
        Log.d(TAG, "init intent");
        Intent launchMiuiFragment = new Intent("miui.bluetooth.action.HEADSET_SETTINGS_PLUGIN");
        launchMiuiFragment.putExtra("android.bluetooth.device.extra.DEVICE", device);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        launchMiuiFragment.addFlags(268468224);

        if (isTrueWirelessSupport) {
            // For split devices both task flags added above are cleared again, so the activity
            // opens in the caller's task, and the spatial flag is added.
            launchMiuiFragment.removeFlags(32768);
            launchMiuiFragment.removeFlags(268435456);
            addMiuiFlag(launchMiuiFragment, SPATIAL_FLAG);
        }
        // Extra format is "MIUI_Third_App_Spatial_Fragment,<codec>,<format>"; null arguments
        // become the text "null".
        launchMiuiFragment.putExtra("COME_FROM", "MIUI_Third_App_Spatial_Fragment," + currentCodec + "," + maxSpeakerAudioFormatSupport);
        launchMiuiFragment.addCategory("android.intent.category.DEFAULT");
        // Called from a non-activity context, this needs FLAG_ACTIVITY_NEW_TASK, which the
        // split-device branch has removed.
        this.mContext.startActivity(launchMiuiFragment);
    }

    /**
     * Calls addMiuiFlags through reflection because the method is not part of the public Intent
     * API; where it is missing, only a warning is logged.
     */
    public static void addMiuiFlag(Intent intent, int miuiFlag) {
        Class clazz = intent.getClass();
        try {
            Method method = clazz.getMethod("addMiuiFlags", Integer.TYPE);
            method.invoke(intent, miuiFlag);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.w(TAG, "reflect addMiuiFlag error: " + e);
        }
    }

}
