/*
 * Implements Provisioner with no behaviour, so code that reads ProvisionerHolder works before a
 * real provisioner is installed. Each void method has an empty body, including every method that
 * takes a callback, so a caller waiting on a callback never receives a result or an error. Each
 * boolean method returns false. Text getters return either null or an empty string, which callers
 * must tell apart. getTimeout returns 5000 and getStatus returns 0.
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

public class StubProvisioner implements Provisioner
{
  @Override
  public boolean checkPermission(String permission)
  {
    // Any permission check reports not granted while the stub is held.
    return false;
  }

  /**
   * The callback is never invoked, here and in every other callback method of this class.
   */
  @Override
  public void checkBindState(Device device, ResultCallback<Integer, ErrorInfo> callback)
  {
  }

  @Override
  public void connectDevice(Device device)
  {
  }

  @Override
  public void fetchBindKey(ResultCallback<String, ErrorInfo> callback)
  {
  }

  @Override
  public void fetchWifiInfo(ResultCallback<Pair<String, String>, ErrorInfo> callback)
  {
  }

  @Override
  public Context getContext()
  {
    // Null, like getBssid, getHomeId, getToken, getUserId, getWifiPassword, getDeviceName,
    // getCurrentSsid, parseAddress and toDevice.
    return null;
  }

  @Override
  public String getBssid()
  {
    return null;
  }

  @Override
  public String getHomeId()
  {
    return null;
  }

  @Override
  public String getRegion()
  {
    // Empty rather than null, as are getStatusText, getTimezone, getCountryCode and
    // getCountryDomain.
    return "";
  }

  @Override
  public String getStatusText(int status)
  {
    return "";
  }

  @Override
  public String getTimezone()
  {
    return "";
  }

  @Override
  public int getTimeout(String model)
  {
    // One fixed value for any model, including null.
    return 5000;
  }

  @Override
  public String getToken()
  {
    return null;
  }

  @Override
  public String getUserId()
  {
    return null;
  }

  @Override
  public String getWifiPassword()
  {
    return null;
  }

  @Override
  public void handleScanResult(ScanResult scanResult)
  {
  }

  @Override
  public boolean isBleDevice(String model)
  {
    return false;
  }

  @Override
  public boolean isDeviceBound(String deviceId)
  {
    return false;
  }

  @Override
  public boolean isLocationEnabled()
  {
    return false;
  }

  @Override
  public boolean isOnline(Device device)
  {
    return false;
  }

  @Override
  public boolean isPlcDevice(String model)
  {
    return false;
  }

  @Override
  public boolean isRunning()
  {
    // A status check sees provisioning as never running.
    return false;
  }

  @Override
  public boolean isSecureAp(String model)
  {
    return false;
  }

  @Override
  public boolean isSupportedModel(String model)
  {
    // Every model is reported unsupported, so a model check rejects all devices.
    return false;
  }

  @Override
  public void onDevicesFound(List<Device> devices)
  {
  }

  @Override
  public void pollDevices(String key, ResultCallback<List<Device>, ErrorInfo> callback)
  {
  }

  @Override
  public void postJson(String url, String body, ResultCallback<JSONObject, ErrorInfo> callback)
  {
  }

  @Override
  public int[] parseAddress(String address)
  {
    return null;
  }

  @Override
  public void queryBindKey(String model, ResultCallback<String, ErrorInfo> callback)
  {
  }

  @Override
  public void queryDevices(Context context, String model, boolean enabled, String ssid, String bssid, String password, String token, String extra, ResultCallback<List<Device>, ErrorInfo> callback)
  {
  }

  @Override
  public void release()
  {
  }

  @Override
  public void removeAccount(String userId)
  {
  }

  @Override
  public void removeDevice(Device device)
  {
  }

  @Override
  public void reportStat(long duration, long postTime, String key, String group, String stat, String detail)
  {
  }

  @Override
  public void reset()
  {
  }

  @Override
  public void sendConfig(String ssid, String password, String bssid, String token, boolean secure)
  {
  }

  @Override
  public void sendRequest(NetRequest request, app.net.ResultCallback<NetResult, NetError> callback)
  {
  }

  @Override
  public void setBlacklist(List<String> models)
  {
  }

  @Override
  public void setExtra(String key, Object extra)
  {
  }

  @Override
  public void setTargetSsid(String ssid)
  {
  }

  @Override
  public void startPolling()
  {
  }

  @Override
  public void stopPoll()
  {
  }

  @Override
  public String getDeviceName() {
    return null;
  }

  @Override
  public String getCurrentSsid() {
    return null;
  }

  @Override
  public void cancel() {

  }

  @Override
  public Device toDevice(ScanResult scanResult) {
    return null;
  }

  @Override
  public int getStatus() {
    // Zero for any call; getStatusText likewise returns an empty string for any status.
    return 0;
  }


  /**
   * Discards each line, so while the stub is held ConfigLog output survives only in the debug
   * logcat.
   */
  @Override
  public void storeConfig(String key, String value) {

  }


  @Override
  public String getCountryCode()
  {
    return "";
  }

  @Override
  public String getCountryDomain()
  {
    return "";
  }

  @Override
  public String getCategory(int pdid)
  {
    // Null for every pdid, which the interface describes as having no category.
    return null;
  }

  @Override
  public void getBindKeyX(String model, String userId, ResultCallback<JSONObject, ErrorInfo> callback)
  {
  }

  @Override
  public boolean needFirmwareInfo(String model)
  {
    // False for every model, so no model is marked for reading firmware info first.
    return false;
  }

  @Override
  public boolean useLocalBindKey(String model)
  {
    // False for every model, so no model is marked for falling back to a locally kept bind key.
    return false;
  }
}
