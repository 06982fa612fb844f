/*
 * Tracks the Bluetooth LE Audio profile proxy and answers which LE Audio devices are connected and
 * which one to use. bindProxy requests the proxy asynchronously; serviceListener later stores it
 * in leAudio or clears it, and the lookups return null, false or a default while leAudio is null.
 * Device selection filters the proxy's connected devices through PrisaViaHelper: a device must
 * report a positive interface version and a state string equal to STATE_DISCONNECTED.
 * getLeConnectedDevice also requires the device's address to appear in the pairing info string of
 * a given device.
 */
package app.device;

import app.bluetooth.BleUtil;
import app.bluetooth.util.AppContext;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import app.prisavia.PrisaViaHelper;
import app.proxy.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that binds to the LE Audio profile proxy and picks LE devices with help from
 * PrisaViaHelper. Call init() before using the device lookups, because twsHelper stays null until
 * then.
 */
@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
@SuppressLint("MissingPermission")
public class LeAudioHelper {
    private static final String TAG = "LeAudioHelper";

    public BluetoothLeAudio leAudio;

    /**
     * These codes are compared with the parsed state string from getLeaMmaConfig; only
     * STATE_DISCONNECTED is tested in this class.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Created eagerly when the class loads; the public constructor still allows separate
     * instances, each with its own proxy and helper fields.
     */
    public static final LeAudioHelper INSTANCE = new LeAudioHelper();
    public final BluetoothProfile.ServiceListener serviceListener;
    public PrisaViaHelper twsHelper;

    public LeAudioHelper() {
        // Built once per instance and passed to getProfileProxy by bindProxy, so every proxy
        // callback updates this instance's fields.
        serviceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Logger.info(TAG, "onServiceConnected " + profile + proxy);
                // Only an LE_AUDIO proxy is stored, but a disconnect of any profile clears
                // leAudio, since onServiceDisconnected does not check the profile.
                if (profile == BluetoothProfile.LE_AUDIO) {
                    setLeAudioProxy((BluetoothLeAudio) proxy);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                Logger.info(TAG, "onServiceDisconnected " + profile);
                handleServiceDisconnected();
            }
        };
    }

    public static LeAudioHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing while LE Audio is unsupported or Bluetooth is off, and leaves leAudio set;
     * handleServiceDisconnected clears it afterwards.
     */
    public final void closeProxy() {
        if (!isLeAudioSupported()) {
            return;
        }
        if (leAudio != null) {
            BluetoothAdapter ba = BleUtil.getAdapter(AppContext.get());
            ba.closeProfileProxy(BluetoothProfile.LE_AUDIO, leAudio);
        }
    }

    /**
     * When the service disconnects, leAudio is cleared, so lookups treat the profile as unbound.
     * While Bluetooth is off the proxy stays open, so it connects again when Bluetooth comes back.
     */
    void handleServiceDisconnected() {
        closeProxy();
        leAudio = null;
    }

    void setLeAudioProxy(BluetoothLeAudio leAudio) {
        this.leAudio = leAudio;
    }

    /**
     * Returns null, not an empty list, when no proxy is bound. Otherwise keeps each connected
     * device that passes isSupportedDevice and whose state string parses to STATE_DISCONNECTED
     * (0). Because isSupportedDevice fails while twsHelper is null, getLeaMmaConfig is only
     * reached after init.
     */
    public List<BluetoothDevice> getConnectedLeDevices() {
        if (leAudio == null) {
            return null;
        }
        List<BluetoothDevice> leList = new ArrayList<>();
        List<BluetoothDevice> list = leAudio.getConnectedDevices();
        for (BluetoothDevice device : list) {
            Logger.info(TAG + " getConnectedDevices device.address=" + device.getAddress());
            if (isSupportedDevice(device)) {
                String stateStr = twsHelper.getLeaMmaConfig(device);
                Logger.info(TAG + " getConnectedDevices stateStr=" + stateStr + " address=" + device.getAddress());
                try {
                    // A null or non-numeric state string makes parseInt throw, so that device is
                    // logged and skipped without failing the whole list.
                    int state = Integer.parseInt(stateStr);
                    if (state == STATE_DISCONNECTED) {
                        leList.add(device);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "getConnectedDevices exception=" + e);
                }
            }
        }
        return leList;
    }


    /**
     * Returns the first connected device that passes the same checks as getConnectedLeDevices and
     * whose address occurs as a substring of defaultDevice's pairing info. Falls back to
     * defaultDevice when none match, and returns null when no proxy is bound. defaultDevice must
     * be non-null because its address is logged first, and twsHelper must be set by init because
     * getLeaDeviceConfig is called before any check.
     */
    public BluetoothDevice getLeConnectedDevice(BluetoothDevice defaultDevice) {
        Logger.info(TAG + " getLeConnectedDevice param address=" + defaultDevice.getAddress());
        if (leAudio == null) {
            return null;
        }
        List<BluetoothDevice> list = leAudio.getConnectedDevices();
        String pairDeviceInfos = twsHelper.getLeaDeviceConfig(defaultDevice);
        Logger.info(TAG + " getLeConnectedDevice pairDeviceInfos=" + pairDeviceInfos);
        for (BluetoothDevice device : list) {
            if (isSupportedDevice(device)) {
                String stateStr = twsHelper.getLeaMmaConfig(device);
                Logger.info(TAG + " getLeConnectedDevice isSupportInf stateStr=" + stateStr + " address=" + device.getAddress());
                try {
                    int state = Integer.parseInt(stateStr);
                    // A null pairing string makes contains throw inside the try, so that device is
                    // skipped too.
                    if (state == STATE_DISCONNECTED && pairDeviceInfos.contains(device.getAddress())) {
                        Logger.info(TAG + " getLeConnectedDevice address=" + device.getAddress());
                        return device;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "getLeConnectedDevice exception=" + e);
                }
            } else {
                Logger.info(TAG + " getLeConnectedDevice notSupportInf device=" + device.getAddress());
            }
        }
        Logger.info(TAG + " getLeConnectedDevice not find ----- return default" + defaultDevice.getAddress());
        return defaultDevice;
    }

    /**
     * Needs init to have run, since twsHelper is used directly here.
     */
    public String getLePairDeviceInfos(BluetoothDevice device) {
        String pairDeviceInfos = twsHelper.getLeaDeviceConfig(device);
        Logger.info(TAG + " getLePairDeviceInfos=" + pairDeviceInfos);
        return pairDeviceInfos;
    }

    /**
     * False whenever the adapter is missing or Bluetooth is off, whatever the hardware supports,
     * because the feature query only runs on an enabled adapter.
     */
    public final boolean isLeAudioSupported() {
        boolean isSupportLe = false;
        BluetoothAdapter bluetoothAdapter = BleUtil.getAdapter(AppContext.get());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                isSupportLe = bluetoothAdapter.isLeAudioSupported()
                        == BluetoothStatusCodes.FEATURE_SUPPORTED;
            }
        }
        return isSupportLe;
    }

    /**
     * Asynchronous: leAudio stays null until serviceListener receives the LE_AUDIO proxy, and
     * nothing is requested while isLeAudioSupported is false.
     */
    public final void bindProxy() {
        if (isLeAudioSupported()) {
            BluetoothAdapter bluetoothAdapter = BleUtil.getAdapter(AppContext.get());
            bluetoothAdapter.getProfileProxy(AppContext.get(), serviceListener, BluetoothProfile.LE_AUDIO);
        }
    }

    /**
     * Must run before the lookups that use twsHelper; each call requests the proxy again and
     * replaces twsHelper with a new PrisaViaHelper.
     */
    public void init() {
        bindProxy();
        twsHelper = new PrisaViaHelper(AppContext.get());
    }

    public boolean isLeAudio(String address) {
        if (address == null) {
            return false;
        }
        if (leAudio == null) {
            return false;
        }
        // Matches the given address against each connected device's address by exact,
        // case-sensitive string comparison, with no support or state checks.
        List<BluetoothDevice> leList = leAudio.getConnectedDevices();
        Logger.info(TAG + " isLeAudio leList=", leList, "params address=", address);
        if (leList.isEmpty()) {
            return false;
        }
        for (BluetoothDevice device : leList) {
            if (address.equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否支持当前功能
     */
    public final boolean isSupportedDevice(BluetoothDevice device) {
        Logger.info(TAG + " isSupportInf mTwsHelper=" + twsHelper);
        if (twsHelper == null) {
            return false;
        }
        String isValid = twsHelper.getInterfaceVersion(device);
        Logger.info(TAG + " isSupportInf isValid=" + isValid);
        // Null, empty or non-numeric version strings and versions of 0 or below all count as
        // unsupported; only a positive integer passes.
        if (TextUtils.isEmpty(isValid)) {
            return false;
        } else {
            try {
                int version = Integer.parseInt(isValid);
                Logger.info(TAG + " isSupportInf version=" + version);
                if (version > 0) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger.error(TAG, "isSupportInf exception=" + e);
            }
        }
        return false;
    }
}
