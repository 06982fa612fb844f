/*
 * Declares the platform services the provisioning code reaches through ProvisionerHolder. These
 * cover account and region data, Wi-Fi and scan handling, bind keys, device queries and polling,
 * network requests and statistics. Methods that take a ResultCallback hand back their outcome
 * through it instead of a return value. The ConfigLog lines reach an implementation only through
 * storeConfig. StubProvisioner is the implementation held until another is installed.
 */
package provision.core;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.Pair;

import result.ErrorInfo;
import result.ResultCallback;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.device.Device;

import java.util.List;

import org.json.JSONObject;

/**
 * An implementation is installed with ProvisionerHolder.setInstance, and every caller then shares
 * it.
 */
public abstract interface Provisioner
{
  public abstract void cancel();

  public abstract boolean checkPermission(String permission);

  /**
   * The callback is typed with Integer as its result and ErrorInfo as its error.
   */
  public abstract void checkBindState(Device device, ResultCallback<Integer, ErrorInfo> callback);

  public abstract void connectDevice(Device device);

  public abstract void fetchBindKey(ResultCallback<String, ErrorInfo> callback);

  public abstract void fetchWifiInfo(ResultCallback<Pair<String, String>, ErrorInfo> callback);

  public abstract Context getContext();

  public abstract String getBssid();

  public abstract String getHomeId();

  public abstract String getRegion();

  public abstract String getStatusText(int status);

  public abstract String getTimezone();

  /**
   * StubProvisioner answers 5000 here for every model.
   */
  public abstract int getTimeout(String model);

  public abstract String getToken();

  public abstract String getUserId();

  public abstract String getWifiPassword();

  public abstract void handleScanResult(ScanResult scanResult);

  public abstract boolean isBleDevice(String model);

  public abstract boolean isDeviceBound(String deviceId);

  public abstract boolean isLocationEnabled();

  public abstract boolean isOnline(Device device);

  public abstract boolean isPlcDevice(String model);

  public abstract boolean isRunning();

  public abstract boolean isSecureAp(String model);

  public abstract boolean isSupportedModel(String model);

  public abstract void onDevicesFound(List<Device> devices);

  /**
   * The callback's result type is a List of Device, so implementations report found devices
   * through it rather than by return.
   */
  public abstract void pollDevices(String key, ResultCallback<List<Device>, ErrorInfo> callback);

  public abstract void postJson(String url, String body, ResultCallback<JSONObject, ErrorInfo> callback);

  /**
   * StubProvisioner returns null here, so a caller must handle a missing array while the stub is
   * held.
   */
  public abstract int[] parseAddress(String address);

  public abstract void queryBindKey(String model, ResultCallback<String, ErrorInfo> callback);

  /**
   * Takes the Wi-Fi credentials, token and an extra string along with the model. The outcome is
   * typed as a List of Device or an ErrorInfo in the callback.
   */
  public abstract void queryDevices(Context context, String model, boolean enabled, String ssid, String bssid, String password, String token, String extra, ResultCallback<List<Device>, ErrorInfo> callback);

  public abstract void release();

  public abstract void removeAccount(String userId);

  public abstract void removeDevice(Device device);

  public abstract void reportStat(long duration,
                                  long postTime,
                                  String key,
                                  String group,
                                  String stat,
                                  String detail);

  public abstract void reset();

  public abstract void sendConfig(String ssid, String password, String bssid, String token, boolean secure);
  /**
   * Unlike the other callback methods, this one takes app.net.ResultCallback with NetResult and
   * NetError, not result.ResultCallback.
   */
  public abstract void sendRequest(NetRequest request, app.net.ResultCallback<NetResult, NetError> callback);
  public abstract void setBlacklist(List<String> models);


  public abstract void setExtra(String key, Object extra);

  public abstract void setTargetSsid(String ssid);

  public abstract void startPolling();

  public abstract void stopPoll();

  public abstract String getDeviceName();

  public abstract String getCurrentSsid();

  /**
   * StubProvisioner returns null here, so a caller must allow for a scan result with no Device.
   */
  public abstract Device toDevice(ScanResult scanResult);

  /**
   * StubProvisioner reports 0; getStatusText turns a status into text.
   */
  public abstract int getStatus();

  public abstract String getCountryCode();

  public abstract String getCountryDomain();

  /**
   * The bind key of the model for the user, as a JSON object with bindKey, bindKeyIndex and
   * timestamp.
   */
  public abstract void getBindKeyX(String model, String userId, ResultCallback<JSONObject, ErrorInfo> callback);

  /**
   * Whether the model's firmware version is read (miIO.info) before its router is configured.
   */
  public abstract boolean needFirmwareInfo(String model);

  /**
   * Whether the model falls back to the bind key kept on the phone when none can be fetched.
   */
  public abstract boolean useLocalBindKey(String model);

  /**
   * The category of the product with this pdid; empty or null when it has none.
   */
  public abstract String getCategory(int pdid);


  /**
   * Although it has no modifiers, it is public and abstract like every interface method.
   * ConfigLog.emit calls it with the log tag as key and the formatted line as value.
   */
  void storeConfig(String key, String value);
}
