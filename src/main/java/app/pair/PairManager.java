/*
 * Pairs Bluetooth devices for callers and reports bond changes back to them. pair saves the device
 * id and address in PairDeviceManager. It answers at once through notifyPairResult when
 * permission, the address or the current bond state already settles the outcome; otherwise it
 * stores the caller's callback under the device id and calls createBond. The bond-state receiver
 * maps each broadcast's device address back to that saved record and passes the change to every
 * registered IBondStateChangeListener. When bonding ends, it removes the stored callback and sends
 * it success or failure, so pair and the receiver share pendingCallbacks and the PairDeviceManager
 * records.
 */
package app.pair;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dist.DistLogger;
import app.dist.ThreadUtil;
import app.pair2.PairCallback;
import app.permission2.PermissionUtils;
import app.bluetooth.BluetoothUnpairHelper;

import common.ListenerRegistry;

import pairing.device.PairDeviceManager;
import pairing.device.PairedDevice;

import pairservice.aidl.IBondStateChangeListener;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages Bluetooth bonding of devices and notifies registered listeners of bond state changes.
 */
public final class PairManager extends pairservice.aidl.PairManager.Stub {

  public static final String TAG = "PairManager";

  /**
   * Bluetooth state change broadcast key: {@code android.bluetooth.device.extra.REASON}
   */
  public static final String EXTRA_REASON = "android.bluetooth.device.extra.REASON";

  /**
   * Singleton instance.
   */
  public static volatile PairManager instance;

  /**
   * Holds the application context rather than the caller's context, because the singleton and its
   * registered receiver outlive any single component.
   */
  @NonNull
  public final Context appContext;

  /**
   * Bluetooth adapter instance.
   */
  @Nullable
  public final BluetoothAdapter bluetoothAdapter;

  /**
   * Runs pair-result callbacks through invokeCallback; a cached pool creates threads on demand and
   * reuses idle ones.
   */
  @NonNull
  public final ExecutorService executor = Executors.newCachedThreadPool();

  /**
   * Pending pairing callbacks keyed by device id.
   */
  @NonNull
  public final Map<String, PairCallback> pendingCallbacks = new ConcurrentHashMap<>();

  /**
   * Bond state change listener registry.
   */
  @NonNull
  public final ListenerRegistry<IBondStateChangeListener> bondStateListeners =
      new ListenerRegistry<>();

  /**
   * Bluetooth bond state change broadcast receiver.
   */
  public final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing extra reads as -1, which matches no BOND_* constant (10, 11, 12), so
      // onBondStateChanged then only informs listeners and takes neither completion branch.
      int currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
      int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
      int reason = intent.getIntExtra(EXTRA_REASON, -1);
      BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

      if (btDevice == null) {
        DistLogger.error(TAG, "BluetoothDevice is null");
        return;
      }

      // onBondStateChanged reads the device name, which requires the connect permission on recent
      // Android releases, so the broadcast is dropped without it.
      if (!BluetoothUnpairHelper.hasBluetoothConnectPermission(appContext)) {
        DistLogger.error(TAG, "Bluetooth connect permission is not granted");
        return;
      }
      onBondStateChanged(previousState, currentState, reason, btDevice);
    }
  };

  /**
   * The adapter is null when the system has no BluetoothManager; the bond receiver is registered
   * here, so each constructed instance registers its own receiver.
   */
  public PairManager(@NonNull Context context) {
    this.appContext = Objects.requireNonNull(context.getApplicationContext());
    BluetoothManager bluetoothManager =
        (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
    this.bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    registerBondReceiver();
  }

  /**
   * Double-checked locking on the volatile field creates one shared instance; the context is used
   * only by the first call, and later calls ignore it.
   */
  public static PairManager getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (PairManager.class) {
        if (instance == null) {
          instance = new PairManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Initiates Bluetooth pairing for the given device.
   *
   * @param deviceId       unique device identifier
   * @param pairCallback   pairing result callback
   * @param deviceAddress  Bluetooth device address (MAC)
   */
  public void pair(
      @NonNull String deviceId,
      @NonNull PairCallback pairCallback,
      @NonNull String deviceAddress) {

    DistLogger.debug(TAG, "handlePair deviceId = " + deviceId);
    Objects.requireNonNull(deviceId, "deviceId is null");
    Objects.requireNonNull(deviceAddress, "deviceAddress is null");

    // Ensure permissions are granted before proceeding
    if (!PermissionUtils.checkPermissions(appContext, PermissionUtils.bluetoothPermissions)) {
      // Result codes as used here: -1 for missing permissions, 0 for failure and 1 for success.
      notifyPairResult(pairCallback, -1,
          "Permission denied, please grant Bluetooth permissions");
      return;
    }

    // Validate the device address
    if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
      DistLogger.error(TAG, "Invalid bluetooth address");
      notifyPairResult(pairCallback, 0, "Invalid bluetooth address");
      return;
    }

    // The record must carry the current address before bonding starts, because the receiver finds
    // the device by address, not by id.
    PairDeviceManager deviceManager = PairDeviceManager.getInstance(appContext);
    PairedDevice pairedDevice = deviceManager.getDevice(deviceId);
    if (pairedDevice == null) {
      pairedDevice = deviceManager.createPairDevice(deviceId, deviceAddress);
    } else {
      pairedDevice.setDeviceAddress(deviceAddress);
      deviceManager.putDevice(deviceId, pairedDevice);
    }

    BluetoothDevice btDevice = getRemoteDevice(deviceAddress);
    if (btDevice == null) {
      notifyPairResult(pairCallback, 0, "Bluetooth device is null");
      return;
    }

    // The bonded flag is refreshed from the live bond state; an already bonded device gets success
    // immediately, and no callback is stored or bond requested.
    pairedDevice.setBonded(btDevice.getBondState() == BluetoothDevice.BOND_BONDED);
    if (pairedDevice.isBonded()) {
      notifyPairResult(pairCallback, 1, "success");
      return;
    }

    // Asks the Bluetooth headset data provider to suppress the pairing dialog
    Uri headsetUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
    // A missing provider surfaces as IllegalArgumentException, which is logged and does not stop
    // the pairing.
    try {
      appContext.getContentResolver()
          .call(headsetUri, "IgnorePairDialog", btDevice.getAddress(), null);
    } catch (IllegalArgumentException e) {
      DistLogger.errorThrowable(TAG, "Headset data provider unavailable", e);
    }

    // The callback is stored before createBond so a bond broadcast arriving right away can find
    // it; a second pair call for the same id replaces the earlier callback.
    putPendingCallback(deviceId, pairCallback);
    // The boolean result of createBond is not checked; the outcome reaches the caller only through
    // a later bond-state broadcast.
    btDevice.createBond();
  }

  /**
   * Returns whether the given Bluetooth device is bonded.
   *
   * @param btAddress Bluetooth device address
   * @return true if the device is bonded
   */
  @SuppressLint("MissingPermission")
  public boolean isDeviceBonded(@Nullable String btAddress) {
    // Queries the adapter's live bond state instead of any stored flag; a null address or missing
    // permission yields false.
    if (btAddress == null) {
      return false;
    }
    if (!BluetoothUnpairHelper.hasBluetoothConnectPermission(appContext)) {
      DistLogger.error(TAG, "Bluetooth connect permission is not granted");
      return false;
    }
    BluetoothDevice btDevice = getRemoteDevice(btAddress);
    return btDevice != null && btDevice.getBondState() == BluetoothDevice.BOND_BONDED;
  }

  @Override
  public boolean isPaired(@NonNull String deviceId) {
    DistLogger.debug(TAG, "isBonded: " + deviceId);
    Objects.requireNonNull(deviceId, "deviceId is null");
    PairDeviceManager deviceManager = PairDeviceManager.getInstance(appContext);
    // Resolves the id to its saved address first, so an id with no PairDeviceManager record
    // reports false even if the device is bonded.
    PairedDevice physicalDevice = deviceManager.getDevice(deviceId);
    if (physicalDevice == null) {
      return false;
    }
    return isDeviceBonded(physicalDevice.getDeviceAddress());
  }

  @Override
  public void registerListener(@NonNull IBondStateChangeListener listener) {
    Objects.requireNonNull(listener, "listener is null");
    DistLogger.debug(TAG, "Adding BondStateChangeListener: " + listener);
    bondStateListeners.register(listener);
  }

  @Override
  public synchronized void unregisterListener(@NonNull IBondStateChangeListener listener) {
    Objects.requireNonNull(listener, "listener is null");
    DistLogger.debug(TAG, "Removing BondStateChangeListener: " + listener);
    bondStateListeners.unregister(listener);
  }

  /**
   * Registers the Bluetooth bond state change receiver with platform-appropriate flags.
   */
  public final void registerBondReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
    // The exported-receiver flag is passed only when the SDK level is strictly above TIRAMISU
    // (33); level 33 and below use the plain registration.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
      appContext.registerReceiver(bondStateReceiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      appContext.registerReceiver(bondStateReceiver, filter);
    }
  }

  /**
   * Retrieves the Bluetooth device for the given address.
   *
   * @return the BluetoothDevice, or null if unavailable
   */
  @Nullable
  public final BluetoothDevice getRemoteDevice(@NonNull String bluetoothAddress) {
    // pair validates the address before calling here, since the adapter rejects malformed
    // addresses with IllegalArgumentException.
    Objects.requireNonNull(bluetoothAddress);
    if (bluetoothAdapter == null) {
      DistLogger.error(TAG, "Bluetooth adapter is null");
      return null;
    }
    BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
    if (btDevice == null) {
      DistLogger.error(TAG, "Bluetooth device is null");
      return null;
    }
    return btDevice;
  }

  /**
   * Keyed by device id, so at most one callback waits per device; a put replaces any earlier one.
   */
  public final void putPendingCallback(@NonNull String deviceId, @NonNull PairCallback callback) {
    pendingCallbacks.put(deviceId, callback);
  }

  public final PairCallback removePendingCallback(@NonNull String deviceId) {
    return pendingCallbacks.remove(deviceId);
  }

  /**
   * Delivers the pairing result to the callback on a background thread.
   *
   * @param callback   callback to notify; may be null
   * @param resultCode result code
   * @param message    result message
   */
  public final void notifyPairResult(@Nullable PairCallback callback, int resultCode,
      @NonNull String message) {
    // The callback is null when a bonding broadcast arrives for a device with no stored callback,
    // for example bonding not started through pair or already reported.
    if (callback != null) {
      executor.submit(() -> invokeCallback(callback, resultCode, message));
    } else {
      DistLogger.error(TAG, "Pair callback is null, cannot call onResult");
    }
  }

  /**
   * Handles Bluetooth bond state change notifications.
   *
   * @param previousState previous bond state
   * @param currentState  current bond state
   * @param reason        reason for the state change
   * @param btDevice      the Bluetooth device whose state changed
   */
  @SuppressLint("MissingPermission")
  public final void onBondStateChanged(
      int previousState, int currentState, int reason, @NonNull BluetoothDevice btDevice) {
    DistLogger.info(TAG,
        "BondStateChanged  oldState="
            + previousState + " newState=" + currentState + " reason=" + reason
            + " name=" + btDevice.getName());

    PairDeviceManager deviceManager = PairDeviceManager.getInstance(appContext);
    // Broadcasts for addresses with no saved record stop here, so listeners hear only about
    // devices known to PairDeviceManager.
    PairedDevice pairedDevice = deviceManager.getDeviceByAddress(btDevice.getAddress());
    if (pairedDevice == null) {
      DistLogger.error(TAG, "Device not found for address");
      return;
    }
    bondStateListeners.broadcast(listener ->
        broadcastBondChange(pairedDevice, previousState, currentState, listener));

    // Leaving BOND_BONDING ends an attempt: 11 to 12 sets bonded true and sends code 1 with
    // "success", while 11 to 10 sets bonded false and sends code 0 with "fail". Removing the
    // callback ensures each attempt is reported once.
    if (previousState == BluetoothDevice.BOND_BONDING) {
      // Bonding has completed
      boolean bondSuccess = currentState == BluetoothDevice.BOND_BONDED;
      String errorMsg = bondSuccess ? "success" : "fail";
      pairedDevice.setBonded(bondSuccess);
      notifyPairResult(removePendingCallback(pairedDevice.getDeviceId()),
          bondSuccess ? 1 : 0,
          errorMsg);
    } else if (previousState == BluetoothDevice.BOND_BONDED
        && currentState == BluetoothDevice.BOND_NONE) {
      // Bond has been removed
      deviceManager.removeDevice(pairedDevice.getDeviceId());
    }
  }

  /**
   * Notifies a bond state listener on a worker thread.
   */
  public static void broadcastBondChange(PairedDevice pairedDevice,
                                         int previousState,
                                         int currentState,
                                         IBondStateChangeListener listener) {
    // Each listener is dispatched through its own ThreadUtil.execute call, so the broadcast loop
    // does not call listeners directly.
    ThreadUtil.execute(() -> {
      dispatchBondChange(listener, pairedDevice, previousState, currentState);
    });
  }

  public static void dispatchBondChange(IBondStateChangeListener listener,
                                        PairedDevice pairedDevice,
                                        int previousState,
                                        int currentState) throws Exception {
    listener.onBondStateChanged(pairedDevice.getDeviceId(), previousState, currentState);
  }

  public static void invokeCallback(PairCallback callback, int resultCode, String message) {
    // Exceptions are caught and logged here because the Future returned by executor.submit is
    // discarded, and an exception would otherwise go unseen.
    try {
      callback.onResult(resultCode, message);
    } catch (Exception e) {
      DistLogger.errorThrowable(TAG, "Error during pairCallback.onResult", e);
    }
  }
}
