/*
 * Acts as the central engine of a Bluetooth SDK. The constructor builds the device list and the
 * scan, pairing, authentication, upgrade, voice, command and connection managers, hands most of
 * them a reference back to this engine, and binds a remote MMA service. Callers go through this
 * object to scan, connect, disconnect, unpair and send commands; each device operation looks the
 * device up in the shared BluetoothDeviceManager and then delegates to the BLE, SPP, EDR,
 * other-channel or command manager. The nested MmaCallback receives data, status and errors from
 * the MMA service and feeds them back into the SPP manager and the connection state. The MMA
 * service reference stays null until binding completes, so every MMA call checks it first.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import bluetooth.device.BluetoothDeviceInfo;
import bluetooth.device.BluetoothDeviceManager;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothConfig;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.ILogHook;
import com.xiaomi.aivsbluetoothsdk.interfaces.IOtherChannelEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.OtherChannelCommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.VoiceManager;
import com.xiaomi.bluetooth.mma.IMMAService;
import com.xiaomi.bluetooth.mma.IMMAServiceEventCallback;
import com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEngine2 {

	//Log display
	public static String TAG = "BluetoothEngineImpl";

	//Calling  package name
	public String packageName;

	//mma service
	/**
	 * Remote MMA service, set while the service is bound
	 */
	public IMMAService mmaService;

	/**
	 * Tracks the binding state of the MMA service
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			XLog.i(TAG, "onServiceConnected:" + name);
			// Converts the raw binder into the IMMAService proxy; from here on the MMA methods
			// stop returning early with "no mma service" and reach the remote side.
			mmaService = IMMAService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			XLog.i(TAG, "onServiceDisconnected:" + name);
			// Clearing the reference makes registerMmaService, sendMmaServiceData,
			// getFunctionStatus, setFunctionStatus and the callback's cleanup return early instead
			// of calling a binder whose process has gone.
			if (mmaService != null) {
				mmaService = null;
			}
		}
	};

	/**
	 * Use MmaCallback callback to handle data connection status
	 */
	public MmaCallback mmaCallback;

	//Configuration information management
	/**
	 *Use BluetoothConfig to configure and initialize the SDK
	 */
	public BluetoothConfig config;

	//Role of the calling app
	public static int roleType;

	//log message
	public static final String logTag = XLog.UDSDK_TAG + "BluetoothEngineImpl";

	/**
	 * Management of device list
	 */
	public BluetoothDeviceManager deviceManager;

	/**
	 * Device connection management
	 */
	public BluetoothBase connectManager;

	/**
	 * connection management class for non-standard devices
	 */
	public OtherChannelBase otherChannelManager;

	/**
	 * Device pairing management
	 */
	public PairManager pairManager;

	/**
	 * Device authentication management class
	 */
	public BluetoothAuth bluetoothAuth;

	/**
	 * Device SPP connection management class
	 */
	public SppConnectionManager sppManager;

	/**
	 * Device BLE Connection Management Class
	 */
	public BluetoothBleManager bleManager;

	/**
	 * Device Edr Connection Management Class
	 */
	public EdrManager edrManager;

	/**
	 * Otherbase connection management class
	 */
	public OtherChannelManager otherManager;

	/**
	 * Device discovery management class
	 */
	public BluetoothDiscovery scanManager;

	/**
	 * Device upgrade management class
	 */
	public OtaReConnectManager updateManager;

	/**
	 * Bluetooth instruction management class
	 */
	public RcspCommandDispatcher commandSender;

	/**
	 * VoiceManager
	 */
	public VoiceManager voiceManager;

	// context of initialization of calling function
	public Context context;

	/**
	 * Constructor
	 * @param context
	 * Context of calling function
	 * @param config
	 * BluetoothConfig initialization parameters of SDK
	 */
	public BluetoothEngine2(@NonNull Context context, @NonNull BluetoothConfig config) {
		// The config is stored before anything else because the log setup on the next line and
		// setChannelType both read values from it.
		this.config = config;
		// The log level and the optional log hook come from the config keys before any manager is
		// built, so later log calls follow them; the cast throws ClassCastException if the stored
		// object is not an ILogHook.
		XLog.setLogHook(config.getInt("rcsp.log.level"), (ILogHook) this.config.getObject("rcsp.log.callback"));
		deviceManager = new BluetoothDeviceManager();
		// Managers receive this engine while it is still being built, so fields assigned further
		// down, such as mmaCallback, packageName and context, are still null while these
		// constructors run.
		connectManager = new BluetoothBase(context, this);
		otherChannelManager = new OtherChannelBase(context, this);
		updateManager = new OtaReConnectManager(this);
		scanManager = new BluetoothDiscovery(this);
		bluetoothAuth = new BluetoothAuth(this);
		pairManager = new PairManager(this);
		edrManager = new EdrManager(this);
		bleManager = new BluetoothBleManager(this);
		sppManager = new SppConnectionManager(this);
		otherManager = new OtherChannelManager(this);
		voiceManager = new VoiceManager(this);
		commandSender = new RcspCommandDispatcher(this);
		// The state receiver is registered only after every manager field above has been assigned,
		// so a state change delivered through it finds the managers in place.
		connectManager.registerStateReceiver();
		// The callback must exist before binding, because registerMmaService hands this object to
		// the remote service.
		mmaCallback = new MmaCallback(this);
		// Uses the context argument rather than the field, which is only assigned on the last line
		// of the constructor.
		bindMmaService(context);
		packageName = context.getPackageName();
		// roleType is static, so building a second engine overwrites the value that every instance
		// and MmaCallback send to the MMA service. An unlisted package keeps 0, the second listed
		// package gives 4, and the find-device package constant gives 5.
		roleType = 0;
		if (packageName.equals("com.miui.voiceassist")) {
			roleType = 0;
		} else if (packageName.equals("com.mi.earphone")) {
			roleType = 4;
		} else if (packageName.equals(BluetoothConstant.PKG_FIND_DEVICE_APP)) {
			roleType = 5;
		}
		XLog.i(TAG, "SDK Ver:2.10.6.51 (250317), pkgName: " + packageName + ", mRoleType: " + roleType);
		// isUseMmaService reads the Settings.Global values through this field, so it only works
		// once construction has finished.
		this.context = context;
	}

	//Role of the calling app
	public static int getRoleType() {
		// Returns the static value set by the most recently constructed engine.
		return roleType;
	}

	/**
	 * GET the connection manager
	 * @return
	 */
	public BluetoothBase getConnectManager() {
		return connectManager;
	}

	//Binds the MMA service of the system Bluetooth app
	public final void bindMmaService(Context context) {
		// An explicit package plus an action names the remote service. The boolean result of
		// bindService is not checked, so a missing service shows only as mmaService staying null.
		Intent intent = new Intent();
		intent.setPackage("com.xiaomi.bluetooth");
		intent.setAction("com.xiaomi.bluetooth.mma.MiuiMMAService");
		// The service stays null until onServiceConnected runs, and every MMA call checks for that.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public final void unbindMmaService(Context context) {
		// Must follow a bind made on the same context; Android throws IllegalArgumentException for
		// a connection that is not registered. Unbinding does not call onServiceDisconnected, so
		// mmaService keeps its last value.
		context.unbindService(serviceConnection);
	}

	//Modify the way of connection sending commands
	public final void setChannelType(BluetoothDeviceInfo deviceInfo, int channelType) {
		// -1 stands for "no explicit channel": the default then comes from the config key
		// rcsp.comm.way. fillDeviceInfo passes either 1 or the ext's own channel type, so an ext
		// carrying -1 ends up on the configured default.
		if (channelType != -1) {
			deviceInfo.setChannelType(channelType);	//Assigned the corresponding channel
		} else {
			deviceInfo.setChannelType(config.getInt("rcsp.comm.way"));	//Assign to the default channel.
		}
	}


	/**
	 *
	 * Set the corresponding device information
	 * @param deviceInfo
	 * @param deviceExt
	 */
	public final void fillDeviceInfo(BluetoothDeviceInfo deviceInfo, BluetoothDeviceExt deviceExt) {
		// If either argument is null, nothing is copied and the stored info keeps its previous
		// values.
		if (deviceInfo != null && deviceExt != null) {
			deviceInfo.setType(deviceExt.getType());
			// Runs before the other copies; it may unpair the previously stored BLE device and
			// replace the BLE address and device, and it does nothing for fast-pair devices.
			updateDeviceInfo(deviceInfo, deviceExt);
			//Initialize the address information
			deviceInfo.getDeviceExt().setMap(deviceExt.getMap());
			//Pack up ID
			deviceInfo.getDeviceExt().setMajorId(deviceExt.getMajorId());
			deviceInfo.getDeviceExt().setMinorId(deviceExt.getMinorId());
			//Determine whether the connection is spp
			deviceInfo.setDirectlyConnectSpp(deviceExt.isDirectlyConnectSpp());
			deviceInfo.setConnectType(deviceExt.getConnectType());
			// Failure and bond reasons are reset to 0 so a new connect attempt does not report
			// values left over from a previous one.
			deviceInfo.setFailedReason(0);
			deviceInfo.setBondReason(0);
			// A type 3 device with a non-zero channel type is forced onto channel 1; every other
			// device takes its own channel type. For example, type 3 with channel 2 gives 1, and
			// type 1 with channel -1 gives the configured default.
			if (deviceExt.getType() == 3
					&& deviceExt.getChannelType() != 0) {
				setChannelType(deviceInfo, 1);
			} else {
				setChannelType(deviceInfo, deviceExt .getChannelType());
			}
			// The BleStatus133 flag is cleared for each new attempt, like the failure and bond
			// reasons above.
			deviceInfo.setBleStatus133(false);
			deviceInfo.setConnectWithPair(deviceExt.isConnectWithPair());
			deviceInfo.setFastPair(deviceExt.isFastPair());
			deviceInfo.setUseMmaService(deviceExt.isUseMmaService());
			XLog.w(TAG, "deviceInfo.deviceExt.isLeAudioDevice:" + deviceInfo.getDeviceExt().isLeAudioDevice()
					+ ", deviceExt.isLeAudioDevice:" + deviceExt.isLeAudioDevice());
			deviceInfo.getDeviceExt().setLeAudioDevice(deviceExt.isLeAudioDevice());
			//Keep the EDR device and address when the stored info has none
			if (deviceInfo.getEdrDevice() == null && deviceExt.getEdrDevice() != null) {
				XLog.i(TAG, "ensure mEdrDevice not null");
				deviceInfo.setEdrDevice(deviceExt.getEdrDevice());
			}
			if (deviceInfo.getEdrAddress() == null && deviceExt.getEdrAddress() != null) {
				XLog.i(TAG, "ensure mEdrAddress not null");
				deviceInfo.setEdrAddress(deviceExt.getEdrAddress());
			}
			//For O77 fast pair devices, take over a changed BLE device and address.
			if (CommonUtil.isO77(deviceExt.getVendorID(), deviceExt.getProductID()) && deviceExt.isFastPair()) {
				if (deviceInfo.getBleAddress() != null && deviceExt.getBleAddress() != null && !deviceInfo.getBleAddress().equals(deviceExt.getBleAddress())) {
					deviceInfo.setBleDevice(deviceExt.getBleDevice());
					deviceInfo.setBleAddress(deviceExt.getBleAddress());
				}
			}
		}
	}

	/**
	 * Update the corresponding device address information.
	 * @param deviceInfo
	 * @param deviceExt
	 */
	public final void updateDeviceInfo(BluetoothDeviceInfo deviceInfo, BluetoothDeviceExt deviceExt) {
		// Fast-pair devices are excluded here; their BLE address is handled by the O77 check in
		// fillDeviceInfo.
		if (deviceExt.isFastPair()) {
			XLog.d(TAG, "checkUpdateDeviceInfo: fast pair device, skip update.");
			return;
		}
		String bleAddress = deviceExt.getBleAddress();
		// Only a known incoming address that differs from the stored one triggers an update. For
		// example, stored AA and incoming BB replaces the address, while an incoming null keeps
		// AA.
		if (bleAddress != null && (!bleAddress.equals(deviceInfo.getBleAddress()))) {
			BluetoothDeviceExt mbDeviceExt = deviceInfo.getDeviceExt();
			// The previous BLE device is resolved from the address stored in the info's ext. It is
			// unpaired only when the vendor and product IDs are known and isConsiderAddrDiff does
			// not flag them.
			if (mbDeviceExt.getBleDevice() != null) {
				BluetoothDevice preBleDevice = connectManager.getRemoteDevice(mbDeviceExt.getBleAddress());
				if (!CommonUtil.isUnknownVidPid(deviceExt.getVendorID(), deviceExt.getProductID())
						&& !CommonUtil.isConsiderAddrDiff(deviceExt.getVendorID(), deviceExt.getProductID())) {
					XLog.i(TAG, "checkUpdateDeviceInfo tryToUnPair.");
					pairManager.unPair(preBleDevice);	//Remove the pairing of the previous BLE address
				}
			}
			// The address and device are replaced whether or not the unpair above ran.
			deviceInfo.setBleAddress(bleAddress);
			deviceInfo.setBleDevice(deviceExt.getBleDevice());
		}
	}

	//Stop scanning
	public void stopScan() {
		scanManager.stopAllScans();
	}

	//Start Scanning
	public int startScan(ScanConfig scanConfig) {
		// Checks run in a fixed order, each returning its own code: scan state other than 2 gives
		// 8196, Bluetooth off gives 4099 after notifying the discovery status, and a reconnect
		// waiting for an upgrade gives 8197.
		if (getScanState() != 2) {
			XLog.w(TAG, " other scan process ongoing...");
			return 8196;
		}
		if (!connectManager.isBluetoothEnabled()) {
			connectManager.notifyDiscoveryStatus(true, false);
			return 4099;
		}
		if (updateManager.isReconnectDeviceWaitingForUpdate()) {
			XLog.w(TAG, " enter update mode.not support scan request");
			return 8197;
		}
		XLog.i(TAG, "---scan--- type : " + scanConfig.getType() + ",timeout : " + scanConfig.getTimeout());
		// A zero or negative timeout is replaced by 12000 on the caller's ScanConfig object
		// itself, so the caller sees the changed value afterwards.
		if (scanConfig.getTimeout() <= 0) {
			scanConfig.setTimeout(12000);//Setup the default timeout
		}
		return scanManager.startScan(scanConfig);
	}

	// Add a Bluetooth status listener
	public boolean addBluetoothEventListener(IBluetoothEventListener listener) {
		// Listener management is delegated to the connection manager, which owns the listener list
		// and reports its result.
		return connectManager.addEventListener(listener);
	}

	// Remove Bluetooth status listener
	public boolean removeBluetoothEventListener(IBluetoothEventListener listener) {
		return connectManager.removeEventListener(listener);
	}

	// Add an event listener for non-standard protocols
	public boolean addOtherChannelListener(IOtherChannelEventListener listener) {
		return otherChannelManager.addListener(listener);
	}

	// Removes an event listener for non-standard protocols
	public boolean removeOtherChannelListener(IOtherChannelEventListener listener) {
		return otherChannelManager.removeListener(listener);
	}

	/**
	 * Logs an error when the device is not on the connected list
	 */
	public void checkDeviceFound(BluetoothDeviceExt bluetoothDevice, byte[] data) {
		if (deviceManager.findByExt(bluetoothDevice) != null) {
			return;
		}
		XLog.e(TAG, "not found device:" + bluetoothDevice);
	}

	/**
	 * Handles received raw data; does nothing.
	 * @param baseCommand
	 * @param data
	 */
	public void handleRawData(CommandBase baseCommand, byte[] data) {
	}


	// Start connecting the device
	public int connectDevice(BluetoothDeviceExt deviceExt) {
		// Device lookup goes through the shared device manager, so a device connected earlier
		// reuses its existing info record and that record's link states.
		deviceManager.logConnectedDevices();
		BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(deviceExt);
		// When the device is already tracked, the freshly built info is discarded and the stored
		// record is used, so fillDeviceInfo below updates that record in place.
		BluetoothDeviceInfo findInfo = deviceManager.findByExt(deviceExt);
		if (findInfo == null) {
			XLog.i(TAG, "Device:" + deviceExt.getBleDevice() + " not found on Connected list.add New");
			XLog.w(TAG, "deviceExt:" + deviceInfo.getDeviceExt());
			deviceManager.addDevice(deviceInfo);
		} else {
			XLog.w(TAG, "Device:" + deviceExt + "already on Connected list.Reconnect\nfind device:" + findInfo.getDeviceExt() + "\ndevice info:" + findInfo);
			deviceInfo = findInfo;
		}
		// State 1 and the connect timeout are reported before any transport is chosen. Each
		// failure path below reports state 5 with failed reason 774, and the already-connected
		// case reports state 2.
		connectManager.handleConnection(deviceExt, 1);
		getConnectManager().startConnectTimeout(deviceExt);
		// A device whose BLE or SPP link already has status 4, as counted by getConnectedDevices,
		// gets state 2 and returns 0 without refilling its info or reconnecting.
		if (getConnectedDevices().contains(deviceInfo.getDeviceExt())) {
			connectManager.handleConnection(deviceInfo.getDeviceExt(), 2);
			return 0;
		}
		//Modify the corresponding device information
		fillDeviceInfo(deviceInfo, deviceExt);
		// Transport choice follows a fixed priority: fast pair, then direct SPP or a type 3 device
		// with a non-zero channel, then N77 IDs, then any BLE device, then any EDR device. For
		// example, a type 1 non-fast-pair ext with both a BLE and an EDR device goes over BLE.
		if (deviceExt.isFastPair()) {
			return connectFastPairDevice(deviceExt, deviceInfo);
		} else if (deviceExt.isDirectlyConnectSpp() || (deviceExt.getType() == 3 &&
				deviceExt.getChannelType() != 0)) {
			// The SPP path needs the EDR device; without it the attempt fails at once with reason
			// 774 instead of falling back to BLE.
			if (deviceExt.getEdrDevice() != null) {
				sppManager.connectSppDevice(deviceInfo);
			} else {
				XLog.e(TAG, "not found bluetooth Device in deviceInfo.please check param");
				deviceExt.setFailedReason(774);
				connectManager.handleConnection(deviceExt, 5);
				return -1;
			}
		} else if (CommonUtil.isN77(deviceExt.getVendorID(), deviceExt.getProductID())) {
			if (deviceExt.getEdrDevice() != null) {
				sppManager.connectSppDevice(deviceInfo);
			} else {
				XLog.e(TAG, "not found bluetooth Device in deviceInfo.please check param");
				deviceExt.setFailedReason(774);
				connectManager.handleConnection(deviceExt, 5);
				return -1;
			}
		} else if (deviceExt.getBleDevice() != null) {
			bleManager.connectBleDevice(deviceInfo);
		} else if (deviceExt.getEdrDevice() != null) {
			sppManager.connectSppDevice(deviceInfo);
		} else {
			XLog.e(TAG, "not found bluetooth Device in deviceInfo.please check param");
			deviceExt.setFailedReason(774);
			connectManager.handleConnection(deviceExt, 5);
			return -1;
		}
		// 0 means a connect attempt was started on some transport; the outcome arrives later
		// through handleConnection and the listeners.
		return 0;
	}

	//Connect with pair and without pair
	public final int connectFastPairDevice(BluetoothDeviceExt deviceExt, BluetoothDeviceInfo deviceInfo) {
		// Direct SPP without an EDR device fails with reason 774, but an O76 device without one
		// only logs and falls through to BLE. For example, an O76 ext with a BLE device and no EDR
		// device is connected over BLE.
		if (deviceExt.isDirectlyConnectSpp()) {
			if (deviceExt.getEdrDevice() != null) {
				XLog.i(TAG, "connect spp directly.");
				sppManager.connectSppDevice(deviceInfo);
				return 0;
			} else {
				XLog.e(TAG, "connect spp without edr device:" + deviceExt);
				deviceExt.setFailedReason(774);
				connectManager.handleConnection(deviceExt, 5);
				return -1;
			}
		} else if (CommonUtil.isO76(deviceExt.getVendorID(), deviceExt.getProductID())) {
			if (deviceExt.getEdrDevice() != null) {
				XLog.i(TAG, "connect spp directly 2nd.");
				sppManager.connectSppDevice(deviceInfo);
				return 0;
			} else {
				XLog.w(TAG, "cannot connect spp directly.");
			}
		}
		// Every fast-pair case not handled above needs a BLE device; without one the attempt fails
		// with reason 774.
		if (deviceExt.getBleDevice() != null) {
			XLog.i(TAG, "connect ble without pair");
			bleManager.connectBleDevice(deviceInfo);
		} else {
			XLog.e(TAG, "connect ble without ble device:" + deviceExt);
			deviceExt.setFailedReason(774);
			connectManager.handleConnection(deviceExt, 5);
			return -1;
		}
		return 0;
	}

	// Preprocess the connection device
	// Connects the classic Bluetooth link in advance
	public int prepareDevice(BluetoothDeviceExt deviceExt) {
		// Unlike connectDevice, this reports no state 1, starts no connect timeout and skips the
		// already-connected check; it goes straight to the EDR connect and returns 0 in every
		// case.
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(deviceExt);
		if (deviceInfo == null) {
			deviceInfo = new BluetoothDeviceInfo(deviceExt);
			deviceManager.addDevice(deviceInfo);
		}

		//Modify the corresponding information and clear the state.
		fillDeviceInfo(deviceInfo, deviceExt);
		edrManager.connectEdr(deviceInfo);
		return 0;
	}

	//scan state
	public int getScanState() {
		return scanManager.getScanState();
	}

	// isConnecting
	public boolean isConnecting() {
		// Combines the three link managers' in-progress flags and falls back to the device list;
		// onMMAServiceStatus uses the result to decide whether MMA status changes are expected.
		boolean isConnecting = (bleManager.isBleConnecting() || sppManager.isSppConnecting() || edrManager.isConnectingEdr());
		if (!isConnecting) {
			if (deviceManager.hasConnectingDevice()) {
				XLog.i(TAG, "mConnectDeviceManager.isConnecting() true");
				isConnecting = true;
			}
		}
		return isConnecting;
	}

	// Whether the MMA service is enabled in the system settings and used by the device
	public boolean isUseMmaService(BluetoothDeviceExt deviceExt) {
		if (deviceExt == null) {
			XLog.e(TAG, "isUseMmaService: no device ext.");
			return false;
		}
		try {
			// Three global settings are read; an unset setting returns null, which never equals
			// "true". For example, mma "false", tws "true" and an unset tws01 count as enabled,
			// and the result is then the device's own isUseMmaService flag.
			String mmaEnable = Settings.Global.getString(context.getContentResolver(), "mi_mma_service_enable");
			String twsEnable = Settings.Global.getString(context.getContentResolver(), "mi_tws_hs_feature_enable");
			String tws01Enable = Settings.Global.getString(context.getContentResolver(), "mi_tws01_hs_feature_enable");
			boolean isMmaEnabled = "true".equals(mmaEnable);
			boolean isTwsEnabled = "true".equals(twsEnable);
			boolean isTws01Enabled = "true".equals(tws01Enable);
			boolean isEnabled;
			if (!isMmaEnabled && !isTwsEnabled && !isTws01Enabled) {
				isEnabled = false;
			} else {
				isEnabled = true;
			}
			XLog.i(TAG,
					"isUseMmaService: cloud data switch:" + isEnabled + ", mma:" + mmaEnable + ", tws:" + twsEnable + ", tws01:"
					+ tws01Enable);
			if (isEnabled) {
				return deviceExt.isUseMmaService();
			}
		} catch (Exception e) {
			XLog.e(TAG, "isUseMmaService: failed:" + e);
		}
		return false;
	}

	// Releases the device held by the MMA service
	public void cleanupMmaService(BluetoothDeviceExt deviceExt) {
		// The argument is only checked for null; the callback releases whatever device it last
		// recorded as current, not necessarily this one.
		if (deviceExt != null) {
			MmaCallback callback = this.mmaCallback;
			if (callback != null) {
				callback.cleanup();
			}
		}
	}

	public void registerMmaService(BluetoothDevice device, int mode, int type, int option) {
		// Reading the field once into a local means a disconnect that clears mmaService between
		// the check and the call cannot cause a null dereference; the other MMA methods below
		// follow the same pattern.
		IMMAService service = this.mmaService;
		if (service == null) {
			XLog.e(TAG, "registerMmaService: no mma service");
			return;
		}
		try {
			// Passes mmaCallback, so data and status for this registration arrive at
			// MmaCallback.onMMAServiceData and onMMAServiceStatus.
			service.registerMmaService(device, mode, type, option, mmaCallback);
		} catch (RemoteException e) {
			XLog.e(TAG, "connectMmaService e:" + e.toString());
		}
	}

	public boolean sendMmaServiceData(BluetoothDevice device, byte[] data) {
		IMMAService service = this.mmaService;
		if (service == null) {
			XLog.e(TAG, "sendMmaServiceData: no mma service");
			return false;
		}
		try {
			// The static roleType goes with every send, so the remote side sees the role of the
			// most recently constructed engine.
			return service.sendMmaServiceData(device, data, roleType);
		} catch (Exception e) {
			XLog.e(TAG, "sendMmaServiceData e:" + e.toString());
			return false;
		}
	}

	public String getFunctionStatus(BluetoothDevice device, String key) {
		IMMAService service = this.mmaService;
		if (service == null) {
			XLog.e(TAG, "getFunctionStatus: no mma service");
			// Null is returned both when the service is missing and when the call fails, so
			// callers cannot tell these cases apart from a null value returned by the service.
			return null;
		}
		try {
			return service.getFunctionStatus(device, key);
		} catch (Exception e) {
			XLog.e(TAG, "getFunctionStatus e:" + e.toString());
			return null;
		}
	}

	public void setFunctionStatus(BluetoothDevice device, String key, String value,
								  IMMAServiceFunctionStatusCallback.Stub callback) {
		IMMAService service = this.mmaService;
		if (service == null) {
			XLog.e(TAG, "setFunctionStatus: no mma service");
			return;
		}
		try {
			// The result arrives later through the given callback; on a missing service or a
			// failure the callback is never invoked.
			service.setFunctionStatus(device, key, value, callback);
		} catch (Exception e) {
			XLog.e(TAG, "setFunctionStatus e:" + e.toString());
		}
	}

	// Disconnect the device
	public void disconnectDevice(BluetoothDeviceExt deviceExt) {
		// An untracked device is only logged, so no disconnect events are produced for it.
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(deviceExt);
		if (deviceInfo == null) {
			XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
			return;
		}
		// The caller's failure reason is copied onto the stored record so the disconnect report
		// carries it.
		deviceInfo.setFailedReason(deviceExt.getFailedReason());
		// First disconnect BLE and SPP, then disconnect the classic Bluetooth connection
		cleanupDeviceConnection(deviceInfo);
		// The EDR link is dropped whenever its status or the pair status is non-zero, without the
		// MMA check that disconnectDeviceFully applies.
		if (deviceInfo.getEdrStatus() != 0
				|| deviceInfo.getPairStatus() != 0) {
			edrManager.disconnectEdrDevice(deviceInfo.getEdrDevice());	//Disconnect Edr
		}
	}

	// ReleaseDevice
	public void releaseDevice(BluetoothDeviceExt deviceExt) {
		// Same lookup and reason copy as disconnectDevice, but only the BLE and SPP links are
		// closed; the EDR link stays up.
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(deviceExt);
		if (deviceInfo == null) {
			XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
			return;
		}
		deviceInfo.setFailedReason(deviceExt.getFailedReason());
		cleanupDeviceConnection(deviceInfo);
	}

	//Disconnects the BLE and SPP links that are not disconnected
	public final void cleanupDeviceConnection(BluetoothDeviceInfo deviceInfo) {
		// A status of 0 means that link is already down, so only links with a non-zero status are
		// closed, BLE first and then SPP.
		if (deviceInfo.getBleStatus() != 0) {
			bleManager.disconnectBleDevice(deviceInfo);
		}
		if (deviceInfo.getSppStatus() != 0) {
			sppManager.disconnectSppDevice(deviceInfo);
		}
	}

	//Disconnect the device, keeping the EDR link when the MMA service is used
	public void disconnectDeviceFully(BluetoothDeviceExt deviceExt) {
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(deviceExt);
		if (deviceInfo == null) {
			XLog.e(TAG, "DeviceExt:" + deviceExt + " not on Connected List ");
			return;
		}
		deviceInfo.setFailedReason(deviceExt.getFailedReason());
		cleanupDeviceConnection(deviceInfo);
		if (deviceInfo.getEdrStatus() != 0
				|| deviceInfo.getPairStatus() != 0) {
			// The MMA setting is only consulted when the EDR link would otherwise be closed; if
			// the service is in use, the EDR link is left connected for it.
			if (isUseMmaService(deviceInfo.getDeviceExt())) {
				XLog.w(TAG, "disconnect: is using mma service, not disconnect edr.");
				return;
			}
			edrManager.disconnectEdrDevice(deviceInfo.getEdrDevice());
		}
	}

	//Enables or disables Bluetooth
	public boolean isSystemConnected(boolean enable) {
		// true enables Bluetooth and false disables it; the connection manager's result is
		// returned unchanged.
		return enable ? connectManager.enableBluetooth() : connectManager.disableBluetooth();
	}

	//Add Otherbase Device
	public int addOtherDevice(OtherDeviceInfo otherDevice, int connectType) {
		// Other-channel devices use the same find-or-add pattern as connectDevice, keyed by
		// findOtherDevice; a device already on the list keeps its stored record, and 0 is returned
		// in every case.
		deviceManager.logOtherConnectedDevices();
		OtherDeviceInfo otherDeviceInfo = new OtherDeviceInfo(otherDevice);
		OtherDeviceInfo findInfo = deviceManager.findOtherDevice(otherDevice);
		if (findInfo == null) {
			deviceManager.addOtherDevice(otherDeviceInfo);
		} else {
			XLog.w(TAG, "Device:" + findInfo + "already on Connected list.");
			otherDeviceInfo = findInfo;
		}
		otherManager.syncConnectionStatus(otherDeviceInfo, connectType);
		return 0;
	}

	//Add Otherbase Device(2)
	public int addOtherDeviceWithState(OtherDeviceInfo otherDevice, int connectStatus, int connectType) {
		deviceManager.logOtherConnectedDevices();
		OtherDeviceInfo otherDeviceInfo = new OtherDeviceInfo(otherDevice);
		OtherDeviceInfo findInfo = deviceManager.findOtherDevice(otherDevice);
		if (findInfo == null) {
			deviceManager.addOtherDevice(otherDeviceInfo);
		} else {
			XLog.w(TAG, "Device:" + findInfo + "already on Connected list.");
			otherDeviceInfo = findInfo;
		}
		// Passes the caller's connection status as well as the connection type, where
		// addOtherDevice passes only the type.
		otherManager.syncConnectionStatusWithType(otherDeviceInfo, connectStatus, connectType);
		return 0;
	}

	// Get the scanned device list
	public ArrayList<BluetoothDeviceExt> getFoundScanDevices() {
		XLog.i(TAG, "---getFoundedScanDevices--- ");
		return scanManager.getScannedDevices();
	}

	// Get connected device list
	public List<BluetoothDeviceExt> getConnectedDevices() {
		// A new list is built on each call from the device manager's records. BLE-type devices
		// count when their BLE status is 4, others when their SPP status is 4; a non-BLE device
		// with BLE status 4 but SPP status 3 is left out.
		List<BluetoothDeviceExt> connectedDevices = new ArrayList<>();
		List<BluetoothDeviceInfo> devices = deviceManager.getDevices();
		for (BluetoothDeviceInfo deviceInfo : devices) {
			//BLE devices count by their BLE status, the others by their SPP status
			if (deviceInfo.isUseBleType()) {
				if (deviceInfo.getBleStatus() == 4) {
					connectedDevices.add(deviceInfo.getDeviceExt());
				}
			} else if (deviceInfo.getSppStatus() == 4) {
				connectedDevices.add(deviceInfo.getDeviceExt());
			}
		}
		return connectedDevices;
	}

	//Device of the active A2DP connection
	public BluetoothDeviceExt getConnectedDeviceExt() {
		// Null when there is no active A2DP device or when that device is not tracked in the
		// device list.
		BluetoothDevice bluetoothDevice = edrManager.getActiveDeviceA2dp();
		if (bluetoothDevice != null) {
			BluetoothDeviceInfo bluetoothDeviceInfo = deviceManager.findByDevice(bluetoothDevice);
			if (bluetoothDeviceInfo != null) {
				return bluetoothDeviceInfo.getDeviceExt();
			}
		}
		return null;
	}

	//Device of the active HFP connection
	public BluetoothDeviceExt getEdrConnectedDeviceExt() {
		// Same lookup as getConnectedDeviceExt but starting from the active HFP device.
		BluetoothDevice bluetoothDevice = edrManager.getActiveDeviceHfp();
		if (bluetoothDevice != null) {
			BluetoothDeviceInfo bluetoothDeviceInfo = deviceManager.findByDevice(bluetoothDevice);
			if (bluetoothDeviceInfo != null) {
				return bluetoothDeviceInfo.getDeviceExt();
			}
		}
		return null;
	}

	//Devices connected over A2DP
	public List<BluetoothDevice> getEdrConnectedDevices() {
		return edrManager.getConnectedDevicesA2dp();
	}

	//Devices connected over HFP
	public List<BluetoothDevice> getBleConnectedDevices() {
		return edrManager.getConnectedHfpDevices();
	}

	//Get Upgrade Manager
	public OtaReConnectManager getUpdateManager() {
		return updateManager;
	}

	//Bluetooth status
	public int getConnectState() {
		return connectManager.getTransportType();
	}

	//otherbase alignment
	public void sendOtherChannelNoCallback(OtherDeviceInfo device, CommandBase cmd) {
		// An untracked device is only logged; nothing is sent and there is no callback to report
		// to.
		OtherDeviceInfo otherDeviceInfo = deviceManager.findOtherDevice(device);
		if (otherDeviceInfo == null) {
			XLog.e(logTag, "DeviceExt:" + device + " not on Connected List ");
			return;
		}
		// The target from the caller's object is copied onto the stored record before dispatch, so
		// the stored record carries the caller's latest target.
		otherDeviceInfo.setTarget(device.getTarget());
		commandSender.sendCmdResponseV2(otherDeviceInfo, cmd);
	}

	//otherbase alignment
	public void sendOtherChannelCommand(OtherDeviceInfo device, CommandBase sendCmd, int timeout,
										OtherChannelCommandCallback callback) {
		OtherDeviceInfo otherDeviceInfo = deviceManager.findOtherDevice(device);
		if (otherDeviceInfo == null) {
			XLog.e(logTag, "DeviceExt:" + device + " not on Connected List ");
			if (callback != null) {
				// The not-found error uses the same code pair as sendCommand, so both command
				// paths report a missing device the same way; the opcode is attached only when a
				// command exists.
				BaseError baseError = new BaseError(3, 60929, "device not found on list.");
				if (sendCmd != null) {
					baseError.setOpCode(sendCmd.getOpCode());
				}
				callback.onErrCode(device, baseError);
			}
			return;
		}
		otherDeviceInfo.setTarget(device.getTarget());
		commandSender.sendCmdAsyncV2(otherDeviceInfo, sendCmd, timeout, callback);
	}

	// Other channels use; vendor opcodes 240/241 are not sent
	public void sendOtherRawData(OtherDeviceInfo otherRawDevice, byte[] data, int timeout,
								 OtherChannelCommandCallback callback) {
		// Raw frames carry the opcode at index 1 and parameters from index 5. An 8-byte frame
		// gives 3 parameter bytes and a CommandWithParamAndResponse, exactly 5 bytes gives a
		// CommandWithResponse, and shorter frames give no command. Opcodes 240 and 241 are dropped
		// here without any callback.
		int opCode = CHexConver.byteToInt(data[1]);
		if (opCode != 240 && opCode != 241) {
			CommandBase baseCommand;
			if (data.length>5){
				BaseParam baseParam = new BaseParam();
				int  paramLen= data.length-5;
				byte[] paramData = new byte[paramLen];
				baseParam.setParamData(paramData);
				System.arraycopy(data,5,paramData,0,paramLen);
				XLog.w(logTag,"-sendDataToDevice- length :"+paramLen);
				baseCommand = new CommandWithParamAndResponse<>(opCode, "sendDataToDevice", baseParam);
			}else if(data.length==5){
				baseCommand = new CommandWithResponse<>(opCode, "sendDataToDevice");
			}else{
				baseCommand = null;
			}
			if (baseCommand!=null){
				// The raw flag is set only on a built command; for frames under 5 bytes the null
				// command is still passed on.
				baseCommand.setRawCommand(true);
			}
			// Goes through the lookup in sendOtherChannelCommand, so an untracked device gets the
			// not-found error on the callback.
			sendOtherChannelCommand(otherRawDevice, baseCommand, timeout, callback);
		}
	}

	public CommandBase createOtherCommand(OtherDeviceInfo device, int opCode, BaseParam baseParamData) {
		OtherDeviceInfo otherDeviceInfo = deviceManager.findOtherDevice(device);
		if (otherDeviceInfo == null) {
			XLog.e(logTag, "DeviceExt:" + device + " not on Connected List ");
			return null;
		}
		// Null when the device is not on the other-device list; otherwise the dispatcher builds
		// the command for that record.
		return commandSender.createCommandV2(otherDeviceInfo, opCode, baseParamData);
	}

	// Sends raw data; opcodes 240/241 go the vendor way, the rest as plain commands
	public void sendDataToDevice(BluetoothDeviceExt deviceExt, byte[] data, int timeout, CommandCallback callback) {
		// Null or empty data is only logged; the callback is not invoked.
		if (data != null && data.length != 0) {
			int opCode = CHexConver.byteToInt(data[1]);
			// Same frame layout as sendOtherRawData: opcode at index 1, parameters from index 5.
			// For example, opcode 16 in a 7-byte frame gives a command with 2 parameter bytes.
			if (opCode != 240 && opCode != 241) {
				CommandBase baseCommand;
				if (data.length > 5) {
					BaseParam baseParam = new BaseParam();
					int paramLen = data.length - 5;
					byte[] paramData = new byte[paramLen];
					baseParam.setParamData(paramData);
					System.arraycopy(data, 5, paramData, 0, paramLen);
					XLog.w(TAG, "-sendDataToDevice- length :" + paramLen);
					baseCommand = new CommandWithParamAndResponse<>(opCode, "sendDataToDevice", baseParam);
				} else if (data.length == 5) {
					baseCommand = new CommandWithResponse<>(opCode, "sendDataToDevice");
				} else {
					baseCommand = null;
				}
				if (baseCommand != null) {
					baseCommand.setRawCommand(true);
				}
				sendCommand(deviceExt, baseCommand, timeout, callback);
				return;
			}
			// Unlike the other-channel path, opcodes 240 and 241 are not dropped but rebuilt in
			// their vendor formats.
			sendVendorData(opCode, deviceExt, data, timeout, callback);
			return;
		}
		XLog.w(TAG, "-sendDataToDevice- data invalid");
	}

	// Opcode 240 uses the JL S18 custom format, the other vendor opcode the common vendor format
	public final void sendVendorData(int opCode, BluetoothDeviceExt deviceExt, byte[] data, int timeout,
									 CommandCallback callback) {
		CommandBase baseCommand;
		// For opcode 240 the custom opcode sits at index 5 and parameters start at index 6; a
		// 9-byte frame gives 3 parameter bytes. Frames under 6 bytes return without invoking the
		// callback.
		if (opCode == 240) {
			if (data.length < 6) {
				return;
			}
			int customOpCode = CHexConver.byteToInt(data[5]);
			CustomCommonParam customParam = new CustomCommonParam(customOpCode);
			int paramLen = data.length - 6;
			byte[] paramData = new byte[paramLen];
			System.arraycopy(data, 6, paramData, 0, paramLen);
			customParam.setParamData(paramData);
			baseCommand = new JLS18CmdWithResponse<>("sendDataToDevice", customParam);
		} else {
			// For the other vendor opcode the vendor opcode sits at index 9 and the payload starts
			// at index 10; frames under 10 bytes return without invoking the callback. Vendor and
			// product IDs come from the device ext, not the frame.
			if (data.length < 10) {
				return;
			}
			int vendorOpCode = CHexConver.byteToInt(data[9]);
			int vendorId = deviceExt.getVendorID();
			int productId = deviceExt.getProductID();
			int payloadLen = data.length - 10;
			byte[] payload = new byte[payloadLen];
			System.arraycopy(data, 10, payload, 0, payloadLen);
			// The anonymous subclass appends the payload after the header that VendorCommonParam
			// builds from the vendor opcode and IDs; a header of h bytes and a 3-byte payload
			// yield h + 3 bytes.
			VendorCommonParam vendorParam = new VendorCommonParam(vendorOpCode, vendorId, productId) {
				@Override
				public byte[] getParamData() {
					// Appends the payload to the vendor header
					byte[] headerData = super.getParamData();
					byte[] merged = new byte[headerData.length + payload.length];
					System.arraycopy(headerData, 0, merged, 0, headerData.length);
					System.arraycopy(payload, 0, merged, headerData.length, payload.length);
					return merged;
				}
			};
			baseCommand = new VendorCmdWithResponse<>("sendDataToDevice", vendorParam, vendorId, productId);
		}
		// Both vendor formats are marked raw and sent through sendCommand, so an untracked device
		// gets the same not-found error.
		baseCommand.setRawCommand(true);
		sendCommand(deviceExt, baseCommand, timeout, callback);
	}

	public void sendCommand(BluetoothDeviceExt device, CommandBase sendCmd, int timeout,
							CommandCallback callback) {
		// A tracked device gets an asynchronous send; otherwise the callback, if present, receives
		// error 3/60929 carrying the command's opcode when there is a command.
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(device);
		if (deviceInfo != null) {
			commandSender.sendCmdAsync(deviceInfo, sendCmd, timeout, callback);
		} else {
			XLog.e(TAG, "not found device:" + device);
			if (callback != null) {
				BaseError baseError = new BaseError(3,
						60929,
						"device not found on list.");
				if (sendCmd != null) {
					baseError.setOpCode(sendCmd.getOpCode());
				}
				callback.onErrCode(device, baseError);
			}
		}
	}

	public CommandBase createCommand(BluetoothDeviceExt device, int opCode, BaseParam baseParamData) {
		// Null when the device is not tracked; otherwise the dispatcher builds the command for
		// that record.
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(device);
		if (deviceInfo == null) {
			XLog.e(TAG, "DeviceExt:" + device + " not on Connected List ");
			return null;
		}
		return commandSender.createCommand(deviceInfo, opCode, baseParamData);
	}

	public CommandBase createCommandWithFlag(BluetoothDeviceExt device, int opCode, boolean isResponse, BaseParam baseParamData) {
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(device);
		if (deviceInfo == null) {
			XLog.e(TAG, "DeviceExt:" + device + " not on Connected List ");
			return null;
		}
		// Like createCommand, but the dispatcher also receives the isResponse flag that selects
		// the command mode.
		return commandSender.createCommandByMode(deviceInfo, opCode, isResponse, baseParamData);
	}

	public void sendCommandWithoutCallback(BluetoothDeviceExt device, CommandBase sendCmd) {
		BluetoothDeviceInfo findInfo = deviceManager.findByExt(device);
		commandSender.sendData(findInfo, sendCmd);
	}

	public void sendCmdResponse(BluetoothDeviceExt bluetoothDevice, CommandBase baseCommand) {
		// An untracked device is only logged; the response is not sent.
		BluetoothDeviceInfo deviceInfo = deviceManager.findByExt(bluetoothDevice);
		if (deviceInfo != null) {
			commandSender.sendCmdResponse(deviceInfo, baseCommand);
		} else {
			XLog.e(TAG, "sendCmdResponse or not found device:" + bluetoothDevice);
		}
	}

	public boolean isEdrConnected(BluetoothDeviceExt deviceExt) {
		return edrManager.isA2dpPlaying(deviceExt.getEdrDevice());
	}

	public boolean isEdrPending(BluetoothDeviceExt deviceExt) {
		return edrManager.setActiveDeviceA2dp(deviceExt.getEdrDevice());
	}

	public boolean isEdrOnline(BluetoothDeviceExt deviceExt) {
		return edrManager.setActiveDeviceHfp(deviceExt.getEdrDevice());
	}

	public boolean isEdrActive() {
		return edrManager.isAudioOn();
	}

	//Whether Bluetooth is enabled
	public boolean isConnectionReady() {
		return connectManager.isBluetoothEnabled();
	}

	//Remove the pairing of the BLE and EDR devices
	public void unpairDevice(BluetoothDeviceExt bluetoothDevice) {
		// BLE and EDR are handled independently, each preferring the device object and falling
		// back to resolving its address. For example, an ext with only a BLE address and an EDR
		// device resolves the BLE device and unpairs both.
		if (bluetoothDevice.getBleDevice() != null) {
			pairManager.unPair(bluetoothDevice.getBleDevice());
		} else if (bluetoothDevice.getBleAddress() != null) {
			BluetoothDevice bleDevice = connectManager.getRemoteDevice(bluetoothDevice.getBleAddress());
			if (bleDevice != null) {
				pairManager.unPair(bleDevice);
			}
		}
		if (bluetoothDevice.getEdrDevice() != null) {
			pairManager.unPair(bluetoothDevice.getEdrDevice());
		} else if (bluetoothDevice.getEdrAddress() != null) {
			BluetoothDevice edrDevice = connectManager.getRemoteDevice(bluetoothDevice.getEdrAddress());
			if (edrDevice != null) {
				pairManager.unPair(edrDevice);
			}
		}
	}

	//Query Paired Devices  - Return paired devices
	public List<BluetoothDevice> getBondedDevices() {
		return connectManager.getBondedDevices();
	}

	public List<BluetoothDevice> getConnectedBluetoothDevices() {
		return connectManager.getSystemConnectedDevices();
	}

	//Scan manager
	public BluetoothDiscovery getScanManager() {
		return scanManager;
	}
	//Gets the BLEManager
	public BluetoothBleManager getBleManager() {
		return bleManager;
	}
	//Get own package name
	public String getPackageName() {
		return packageName;
	}
	//rcsp command sender
	public RcspCommandDispatcher getCommandSender() {
		return commandSender;
	}

	//sppManager
	public SppConnectionManager getSppManager() {
		return sppManager;
	}

	//edrManager
	public EdrManager getEdrManager() {
		return edrManager;
	}

	//deviceManager
	public BluetoothDeviceManager getDeviceManager() {
		return deviceManager;
	}
	//otherChannelManager
	public OtherChannelBase otherChannelManager() {
		return otherChannelManager;
	}

	//otherManager
	public OtherChannelManager getOtherManager() {
		return otherManager;
	}

	/**
	 * Gets the device authentication manager
	 */
	public BluetoothAuth  getBluetoothAuth() {
		return bluetoothAuth;
	}

	//pairManager
	public PairManager getPairManager() {
		return pairManager;
	}

	//voiceManager
	public VoiceManager getVoiceManager() {
		return voiceManager;
	}

	//SDK configuration
	public BluetoothConfig getConfig() {
		return config;
	}

	/**
	 * Receives data, status and errors from the MMA service
	 */
	public static class MmaCallback extends IMMAServiceEventCallback.Stub {
		/**
		 * Set only in onMMAServiceStatus after a 2 or 4 status is handled; cleanup and onError act
		 * on this device.
		 */
		public BluetoothDevice currentDevice;
		/**
		 * Back-reference used to reach the device list, the managers and the bound MMA service.
		 */
		public BluetoothEngine2 engine;

		public MmaCallback(BluetoothEngine2 engine) {
			this.engine = engine;
		}

		public BluetoothDeviceInfo getCurrentDeviceInfo() {
			// Null when no current device has been recorded or when it is no longer on the device
			// list.
			BluetoothDevice device = getCurrentDevice();
			if (device == null) {
				return null;
			}
			return engine.getDeviceManager().findByDevice(device);
		}

		public BluetoothDeviceInfo getDeviceInfo(BluetoothDevice device) {
			if (device == null) {
				return null;
			}
			return engine.getDeviceManager().findByDevice(device);
		}

		public BluetoothEngine2 getEngine() {
			return engine;
		}

		public void setCurrentDevice(BluetoothDevice device) {
			currentDevice = device;
		}

		public void cleanup() {
			BluetoothEngine2 owner = getEngine();
			try {
				// Returns early, only logging, when no device has been recorded or the service is
				// not bound; otherwise the remote cleanup gets the static roleType and false.
				if (currentDevice == null) {
					XLog.w(TAG, "cleanup: device not found.");
					return;
				}
				if (owner.mmaService == null) {
					XLog.e(TAG, "cleanup: no mma service");
					return;
				}
				owner.mmaService.cleanup(currentDevice, roleType, false);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				XLog.e(TAG, "cleanup: NullPointerException");
				e.printStackTrace();
			}
		}

		@Override
		public void onMMAServiceData(BluetoothDevice device, byte[] data) {
			// The received bytes go through the SPP manager's receive path, so data delivered by
			// the MMA service is handled like data that arrived over SPP.
			if (device == null) {
				XLog.e(TAG, "onMMAServiceData: no device.");
				return;
			}
			XLog.i(TAG, "onMMAServiceData:" + device.getName() + ", " + device);
			BluetoothEngine2 owner = engine;
			if (owner == null) {
				XLog.e(TAG, "onMMAServiceData: no engine.");
				return;
			}
			BluetoothDeviceInfo deviceInfo = owner.getDeviceManager().findByDevice(device);
			engine.getSppManager().onSppDataReceived(deviceInfo, data);
		}

		public BluetoothDevice getCurrentDevice() {
			return currentDevice;
		}

		@Override
		public void onMMAServiceStatus(BluetoothDevice device, int status) {
			XLog.i(TAG, "onMMAServiceStatus: device:" + device + ", status:" + status);
			BluetoothEngine2 owner = getEngine();
			if (owner == null) {
				return;
			}
			BluetoothDeviceInfo deviceInfo = getDeviceInfo(device);
			if (deviceInfo == null) {
				XLog.e(TAG, "onMMAServiceStatus: device info not found.");
				return;
			}
			// Devices outside the five checked ID families skip the filter and are processed
			// normally. For a listed family with no connect in progress, statuses 1, 2 and 4 are
			// dropped: an N75 device reporting 2 returns here, while the same device reporting 0
			// goes on.
			if (!CommonUtil.isM75A(deviceInfo.getVendorId(), deviceInfo.getProductId())
					&& !CommonUtil.isN75(deviceInfo.getVendorId(), deviceInfo.getProductId())
					&& !CommonUtil.isO71(deviceInfo.getVendorId(), deviceInfo.getProductId())
					&& !CommonUtil.isO76(deviceInfo.getVendorId(), deviceInfo.getProductId())
					&& !CommonUtil.isN76(deviceInfo.getVendorId(), deviceInfo.getProductId())) {
				XLog.i(TAG, "onMMAServiceStatus not M75A or N76");
			} else if (!owner.isConnecting()) {
				// Without a pending connect request these states are ignored
				if (status == 1 || status == 2 || status == 4) {
					XLog.i(TAG, "onMMAServiceStatus:UL hasn't invoke connect, ignore mma status:" + status);
					return;
				}
			} else {
				XLog.i(TAG, "onMMAServiceStatus isConnecting:true");
			}
			// The status is stored before dispatch, so even values that trigger no handling below,
			// such as 3, are kept on the record.
			deviceInfo.setMmaStatus(status);
			// 0 and 1 go straight to handleConnection and 5 is forwarded as well. For 2 or 4 with
			// a channel status other than 2 or 4, the connect status becomes 3, state 2 is
			// reported and the device is made active; for example, status 4 with channel status 0
			// reports state 2.
			if (status != 0 && status != 1) {
				if (status == 2 || status == 4) {
					int channelStatus = deviceInfo.getChannelStatus();
					if (channelStatus != 2 && channelStatus != 4) {
						deviceInfo.setConnectStatus(3);
						engine.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), 2);
						// Without a bound service this returns before the current device is
						// recorded and before the SPP manager is notified.
						if (owner.mmaService == null) {
							XLog.e(TAG, "onMMAServiceStatus: no mma service");
							return;
						}
						try {
							owner.mmaService.setActiveDevice(device, roleType);
						} catch (RemoteException e) {
							XLog.e(TAG, "setActiveDevice error:" + e.toString());
						} catch (NullPointerException e) {
							XLog.e(TAG, "cleanup: NullPointerException");
							e.printStackTrace();
						}
						// The device is recorded as current even if setActiveDevice failed, so
						// later cleanup and error reports refer to it.
						setCurrentDevice(device);
					} else {
						XLog.i(TAG,
								"onMMAServiceStatus:channel already connected, status:" + channelStatus + ", ignore mma status:"
								+ status);
					}
				} else if (status == 5) {
					engine.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), status);
				}
			} else {
				engine.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), status);
			}
			// Reached for every status that passed the filter, including the "channel already
			// connected" case, so the SPP manager can re-read the stored MMA status.
			engine.getSppManager().onMmaStatusChanged();
		}

		@Override
		public void onError(int code, int subCode, String message) {
			XLog.e(TAG, "onError: code:" + code + ", sub code:" + subCode + ", message:" + message);
			BaseError baseError = new BaseError(code, subCode, message);
			// Errors are attributed to the current device's ext, which is null until a 2 or 4
			// status has recorded a device.
			engine.getConnectManager().notifyError(getCurrentDeviceExt(), baseError);
		}

		public BluetoothDeviceExt getCurrentDeviceExt() {
			BluetoothDeviceInfo deviceInfo = getCurrentDeviceInfo();
			if (deviceInfo == null) {
				return null;
			}
			return deviceInfo.getDeviceExt();
		}
	}
}
