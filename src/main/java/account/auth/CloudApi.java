/*
 * Wraps the find-device cloud service: every public method builds a fresh parameter map of mostly
 * cloudsp_-prefixed keys and a header map, sends them through the shared request manager with a
 * command and a numeric argument, then turns the JSON reply into domain objects or local state.
 * Headers always start from buildHeaders (language, date, app version), and some calls overwrite
 * the version code and add a second package's version through putApkVersionHeaders. Status-parsing
 * calls combine the reply's data with the token and expire time the request manager holds, so they
 * only work once the manager has both. Several calls write the same encrypted preference entries
 * (device_open_fcsn, root_key) or static holders, so the order of bind, status and unbind calls
 * decides what is stored locally. Network methods start with checkNotMainThread. Auth-type
 * exceptions a method does not declare are rethrown as IllegalStateException.
 */
package account.auth;

import app.bluetooth.BleUtil;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import app.bluetooth.AppKeyManager;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.DeviceUtils;
import app.bluetooth.EidGenerator;
import app.bluetooth.FindDeviceEnums;
import app.bluetooth.NativePolicy;
import app.bluetooth.ReceiptReportUtils;
import app.bluetooth.ShareInfo2;
import app.bluetooth.util.AppContextUtils;
import app.device.LeAudioHelper;
import app.device.common.AccountHelper;
import app.device.common.DeviceChannel;
import app.device.common.RegionConfig;
import app.device.common.SignatureVerifier;
import crypto2.ThreadGuard;
import app.device.common.TzIdProvider;
import app.devicestate.NearDeviceInfo;
import app.proxy.DeviceIdSource;
import app.proxy.Logger;
import encoding.Base64Util;
import crypto4.CryptoException;
import finddevice.ServiceClient;
import com.xiaomi.accountsdk.request.CipherException;
import response.BindInfoResponse;
import response.ResponseContent;
import response.ResponseSpecResult;
import wearable.protocol.CommandType;
import wearable.protocol.Region;

import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.trustlocation.AppleDeviceReportRequest;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.Client;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.SessionKeyUtil;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.WatchSeekerBusiness;
import com.xiaomi.finddevice.protocol.AccessoryCloseResult;
import com.xiaomi.finddevice.protocol.AccessoryOfflineCloseResult;
import com.xiaomi.finddevice.protocol.AccessoryOfflineOpenResult;
import com.xiaomi.finddevice.protocol.AccessoryOpenResult;
import com.xiaomi.finddevice.protocol.DataParserKt;
import com.xiaomi.finddevice.protocol.DecryptThirdKeyResult;
import com.xiaomi.finddevice.protocol.DeviceListResult;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.FDeviceEntity;
import com.xiaomi.finddevice.protocol.MaskInfo;
import com.xiaomi.finddevice.protocol.ServerDataParser;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.protocol.TagResBean;
import com.xiaomi.finddevice.protocol.ThingsPolicyInfo;
import com.xiaomi.finddevice.protocol.TrustLocationWithId;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatus;
import com.xiaomi.finddevice.v2.FindDeviceStatusFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusWithLockMessage;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;
import com.xiaomi.finddevice.v2.IDeviceCredentialProvider;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.SpStorage;
import com.xiaomi.finddevice.v2.command.CommandListPayload;
import com.xiaomi.finddevice.v2.command.command.CommandReplyBuilder;
import com.xiaomi.finddevice.v2.data.AppleDeviceNotifyInfo;
import com.xiaomi.finddevice.v2.data.CloudControlConfig;
import com.xiaomi.finddevice.v2.data.DeviceFcsnInfo;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfos;
import com.xiaomi.finddevice.v2.data.HistoryLocationRequestInfo;
import com.xiaomi.finddevice.v2.data.HistoryLocationResult;

import java.io.IOException;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import com.xiaomi.finddevice.v2.utils.FindDeviceSysNotification;
import miui.cloud.finddevice.LockMessage;
import miui.cloud.net.XHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance owns one request manager chosen at construction for the device type; all of its
 * methods share it and the context, and release hands the manager back, also off the main thread.
 */
public class CloudApi
{
    /**
     * Shared by every call; besides sending requests it supplies the token and expire time that
     * status parsing checks, and the server URL read during registration.
     */
    public FindService requestManager;
    /**
     * Source of locale, package info, account name, fid and the encrypted preference storage used
     * by the bind and unbind paths.
     */
    public Context context;

    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    /**
     * Filled per request in buildHeaders with the current time, formatted with DATE_HEADER_FORMAT
     * in the US locale so day and month names stay in English whatever the device language is.
     */
    public static final String HEADER_BRIVATOR_DATE = "X-Brivator-Date";
    public static final String DATE_HEADER_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * The same key string is written again by putApkVersionHeaders, so when a method calls both,
     * the later value replaces the one set here.
     */
    public static final String HEADER_APK_VERSION_CODE = "apk-version-code";
    public static final String HEADER_APK_VERSION_NAME = "apk-version-name";

    /**
     * Result of registerDevice: key is the private key parsed from the fpriv string, which is kept
     * next to it together with the fid and find host from the same reply. The two constants name
     * the EC key type and the sha256withECDSA signature scheme.
     */
    public static class Credentials {
        public static final String KEY_ALGORITHM = "EC";
        public static final String SIGNATURE_ALGORITHM = "sha256withECDSA";
        public PrivateKey key;
        public String fid;
        public String findHost;
        public String fpriv;
    }

    /**
     * Passed to getTzKey; only FIND makes the returned key's active flag depend on the server's
     * find field, SDK leaves it true.
     */
    public enum TzUsage {
        SDK, FIND;
    }

    /**
     * Immutable result of getTzKey holding the k and s fields of the reply and the computed active
     * flag; for the error code handled there getTzKey returns null instead of an instance.
     */
    public static class TzKey {
        public final String key;
        public final String sign;
        public final boolean active;

        public TzKey(String key, String sign, boolean active) {
            this.key = key;
            this.sign = sign;
            this.active = active;
        }

        @Override
        public String toString() {
            return "TZKey{es='" + key + "', sign='" + sign + "', active=" + active + "}";
        }
    }

    /**
     * 地址信息
     */
    private static void appendHistoryLocation(JSONArray builder, HistoryLocationInfo historyLocationInfo) {
        // Builds one request entry with longitude, latitude, coordinate type and accuracy. If a
        // put fails, for example because JSONObject.put rejects a NaN or infinite double, the
        // error is logged and the partly filled object is still appended, so the array keeps one
        // entry per input in input order.
        JSONObject info = new JSONObject();
        try {
            info.put("longitude", historyLocationInfo.getLongitude());
            info.put("latitude", historyLocationInfo.getLatitude());
            info.put("coordinateType", historyLocationInfo.getCoordinateType());
            info.put("accuracy", historyLocationInfo.getAccuracy());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        builder.put(info);
    }

    /**
     * 解析地址信息
     */
    private static void applyAddressCache(Map<String, Pair<String, String>> map, HistoryLocationInfo historyLocationInfo) {
        // The key is the two coordinate strings joined with no separator, e.g. longitude 116.3 and
        // latitude 39.9 give "116.339.9"; it only finds an address when the server returned
        // exactly the same text for both values in getLocationAddresses.
        String key = historyLocationInfo.getLongitude().toString() + historyLocationInfo.getLatitude().toString();
        Pair<String, String> addressPair = map.get(key);
        // Without a match the location keeps whatever address and component it already had;
        // nothing is cleared.
        if (addressPair != null) {
            historyLocationInfo.setAddress(addressPair.first);
            historyLocationInfo.setAddressComponent(addressPair.second);
        }
    }

    /**
     * 查找地址信息
     */
    private static void appendOnlineLocation(JSONArray builder, NearDeviceInfo info) {
        // Same shape as appendHistoryLocation but without accuracy; getAddressMap uses it for
        // nearby-device positions, and a failed put still appends the partial object.
        JSONObject locationInfo = new JSONObject();
        try {
            locationInfo.put("longitude", info.getLongitude());
            locationInfo.put("latitude", info.getLatitude());
            locationInfo.put("coordinateType", info.coordinateType);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        builder.put(locationInfo);
    }

    private static void appendLocationResult(JSONArray builder, LocationResult info) {
        // Entry for getLocationAddressLists, carrying accuracy like the history variant; order in
        // the array is the order of the input results.
        JSONObject locationInfo = new JSONObject();
        try {
            locationInfo.put("longitude", info.lng);
            locationInfo.put("latitude", info.lat);
            locationInfo.put("coordinateType", info.coordinate);
            locationInfo.put("accuracy", info.accuracy);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        builder.put(locationInfo);
    }

    /**
     * 读取各语言的型号名称
     */
    private static void fillTagModelName(JSONObject nameObject, TagResBean tagResBean, String deviceName) {
        // The per-language value is looked up under the language name with hyphens stripped and is
        // itself JSON text holding a modelName field. A missing key, an empty value or unparsable
        // text all store "" for this language, and the map is keyed by the unstripped name, so
        // each supported language gets an entry.
        String deviceStr = nameObject.optString(DeviceNameUtils.stripHyphens(deviceName), "");
        String modelName = "";
        if (!TextUtils.isEmpty(deviceStr)) {
            try {
                JSONObject jsonObject = new JSONObject(deviceStr);
                modelName = jsonObject.optString("modelName", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tagResBean.getNameMap().put(deviceName, modelName);
    }

    private static void appendEidKeyHashPair(JSONArray jsonArray, Pair<String, String> pair) {
        // Maps one pair to {componentId: first, ePubKeyHash: second}; a JSONException is rethrown
        // unchecked, which aborts the whole upload in updateAccessoryInfo before any request is
        // sent.
        JSONObject pairObject = new JSONObject();
        try {
            pairObject.put("componentId", pair.first);
            pairObject.put("ePubKeyHash", pair.second);
            jsonArray.put(pairObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static factory that only forwards to the constructor; it adds no caching, so each call gets
     * its own request manager.
     */
    public static CloudApi create(Context context, IDeviceCredentialProvider credentialProvider) {
        return new CloudApi(context, credentialProvider);
    }

    public CloudApi(Context context, IDeviceCredentialProvider credentialProvider) {
        // The factory picks the request manager from the context and credential provider; every
        // request, token and expire time used later in this class comes from that one object.
        this.requestManager = DeviceTypeBasedFactory.obtainRequestManager(context, credentialProvider);
        this.context = context;
    }

    /**
     * 创建请求参数对象
     */
    public final HashMap<String, String> createParams() {
        // Each call returns a new mutable map so no two requests share parameters; callers fill it
        // and may later overwrite keys, as fetchOfflineLocations does across batches.
        return new HashMap<>();
    }

    /**
     * 创建请求头部信息
     */
    public final HashMap<String, List<String>> buildHeaders() {
        // Builds the headers sent with each request: language of the first locale, the current
        // time, and the own app's version code and name when they can be read.
        HashMap<String, List<String>> headers = new HashMap<>();
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        // Only the first locale is sent, in Locale.toString form such as "zh_CN"; an empty locale
        // list leaves the Accept-Language header out.
        if (!locales.isEmpty() && locales.get(0) != null) {
            headers.put(HEADER_ACCEPT_LANGUAGE, Arrays.asList(locales.get(0).toString()));
        }
        headers.put(HEADER_BRIVATOR_DATE,
                Arrays.asList(new SimpleDateFormat(DATE_HEADER_FORMAT, Locale.US).format(new Date())));
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String apkVersionName = info.versionName;
            // versionCode is an int turned into decimal text, so this value is never empty and the
            // emptiness check only has an effect for versionName, which may be null.
            String apkVersionCode = String.valueOf(info.versionCode);
            if (!TextUtils.isEmpty(apkVersionCode)) {
                headers.put(HEADER_APK_VERSION_CODE, List.of(apkVersionCode));
            }
            if (!TextUtils.isEmpty(apkVersionName)) {
                headers.put(HEADER_APK_VERSION_NAME, List.of(apkVersionName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("not found packageInfo: " + packageName + "; " + e);
        }
        return headers;
    }

    /**
     * Overwrites the apk-version-code entry set by buildHeaders and adds the version code of a
     * second, fixed package under bt-apk-version-code. Both lookups share one try block: if the
     * second package is missing, the first header stays and the failure is only logged.
     */
    public static void putApkVersionHeaders(Context context, HashMap<String, List<String>> headers) {
        try {
            headers.put("apk-version-code", Arrays.asList(String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)));
            headers.put("bt-apk-version-code", Arrays.asList(String.valueOf(context.getPackageManager().getPackageInfo("com.xiaomi.bluetooth", 0).versionCode)));
        } catch (Exception e) {
            Logger.error("happen Exception", e);
        }
    }

    /**
     * Called at the start of the network methods so blocking requests are rejected on the UI
     * thread; what happens there is defined by ThreadGuard.
     */
    public static void checkNotMainThread() {
        ThreadGuard.assertNotMainThread("Methods can not be called in the main thread. ");
    }

    /**
     * Applied to the request manager's token before status parsing; a null or empty token is
     * reported as HttpException instead of reaching the status factory.
     */
    public static String requireDeviceId(String deviceId) throws FindService.HttpException {
        if (TextUtils.isEmpty(deviceId)) {
            throw new FindService.HttpException("Empty device id");
        }
        return deviceId;
    }

    /**
     * Applied to the manager's expire time; a null date is reported as ResponseException, so
     * status parsing needs a request that set it.
     */
    public static Date requireResponseDate(Date responseDate) throws FindService.ResponseException {
        if (responseDate == null) {
            throw new FindService.ResponseException("Can't get response date. ");
        }
        return responseDate;
    }

    /**
     * 获取服务器时间
     */
    public long getServerTime() throws IOException, FindService.HttpException, FindService.RequestException, FindService.ResponseException, InterruptedException, FindService.ApiException {
        // Reads the server clock from data.timestamp, sent as decimal text, and parses it into a
        // long. The ckey is a fresh random UUID per call, and user and fid are added only when
        // known, so this call can run before an account or fid exists.
        checkNotMainThread();
        HashMap<String, String> params = this.createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("ckey", UUID.randomUUID().toString());
        String accountName = AccountHelper.getAccountName(context);
        if (!TextUtils.isEmpty(accountName)) {
            params.put("cloudsp_userId", accountName);
        }
        String fid = DeviceFidManager.getFid(context);
        if (!TextUtils.isEmpty(fid)) {
            params.put("cloudsp_fid", fid);
        }
        JSONObject response = null;
        try {
            // Auth, credential and service failures are not declared by this method and are turned
            // into IllegalStateException; API, HTTP and IO errors propagate as declared.
            response = this.requestManager.request(FindService.Command2.TIME, params, headers, 0);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        } catch (CloudAuthClient.MissingCredentialException e) {
            throw new IllegalStateException("Should never happen", e);
        } catch (ServiceClient.ServiceException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        // A missing data object or timestamp field, or a value that is not a whole number such as
        // "12.5", each end in ResponseException carrying the raw reply.
        try {
            JSONObject data = response.getJSONObject("data");
            String timeValue = data.getString("timestamp");
            return Long.parseLong(timeValue);
        } catch (JSONException e) {
            // The time value not found in server response.
            throw new FindService.ResponseException("Bad time data. ", response);
        } catch (NumberFormatException e) {
            throw new FindService.ResponseException("Bad time string. ", response);
        }
    }

    /**
     * 与服务器建立绑定关系
     */
    public FindDeviceStatus bindDevice(FindDeviceStatus.CommandSeqs statusCommandSeqs)
            throws CloudAuthClient.AuthException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.RequestException, FindService.HttpException, FindService.ResponseException, FindService.ApiException, IOException, ServiceClient.ServiceException, TzIdProvider.TzIdException {
        // Sends the full device identity plus language, time zone id, market name, device name, an
        // optional trusted id and optional command sequence numbers. The order is request,
        // error-code check, status parse, then side effects, so the device list refresh and
        // notification dismissals only happen after the status parsed.
        checkNotMainThread();
        DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = this.createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_devType", deviceIdSource.devType.getName());
        params.put("cloudsp_model", deviceIdSource.model);
        params.put("cloudsp_keystoreType", deviceIdSource.keystoreType.getName());
        params.put("cloudsp_sn", deviceIdSource.sn);
        params.put("cloudsp_mac", deviceIdSource.mac);
        params.put("cloudsp_imei", deviceIdSource.imei);
        params.put("cloudsp_locale", Locale.getDefault().getLanguage());
        params.put("cloudsp_tzid", TzIdProvider.getTzId());
        params.put("cloudsp_marketName", DeviceUtils.getDeviceModel());
        // The trusted id is optional; an empty value leaves the parameter out instead of sending
        // an empty string.
        String lyraid = DeviceChannel.getTrustedDeviceId(context);
        if (!TextUtils.isEmpty(lyraid)) {
            params.put("cloudsp_deviceLyraDid", lyraid);
        }
        params.put("cloudsp_deviceName", DeviceUtils.getDeviceName(this.context));
        // Replaces the version code already set by buildHeaders and adds the second package's
        // version code.
        putApkVersionHeaders(context, headers);
        // Without sequence numbers no cloudsp_seq_ keys are sent; with them each entry becomes one
        // key through putCommandSeqs.
        if (statusCommandSeqs != null) {
            CloudApi.putCommandSeqs(params, statusCommandSeqs);
        }
        JSONObject response = this.requestManager.request(FindService.Command2.BIND, params, headers, 20);
        //{"code":86413,"message":"Device has above max number"}
        int code = response.optInt("code", -1);
        // Code 86413 in a returned reply is raised as ApiException with a fixed message; any other
        // code, including a missing one read as -1, falls through to parsing data.
        switch (code) {
            case 86413:
                throw new FindService.ApiException("Device has above max number", null);
        }

        try {
            JSONObject data = response.getJSONObject("data");
            // The status is built from data plus the manager's current token and expire time; an
            // empty token or missing date fails here, before any local refresh or notification
            // change.
            FindDeviceStatus status = FindDeviceStatusFactory.createFromServerJSON(data, this.requireDeviceId(this.requestManager.getToken()),
                    this.requireResponseDate(this.requestManager.getExpireTime()));
            DeviceListBusiness.getInstance().updateListIfInFront();
            // Three system notifications, identified by number, are removed once binding
            // succeeded.
            FindDeviceSysNotification.dismiss(context, 16);
            FindDeviceSysNotification.dismiss(context, 32);
            FindDeviceSysNotification.dismiss(context, 48);
            return status;
        } catch (FindDeviceStatusFactory.BadStatusJSONException e) {
            // The status data found in server response is bad.
            throw new FindService.ResponseException("Bad status data: " + e.getMessage(), response);
        } catch (JSONException e) {
            // The status data found in server response is bad.
            throw new FindService.ResponseException("Bad status data. ", response);
        }
    }

    /**
     * 设备解绑
     */
    public void unbindDevice(String fid)
            throws CloudAuthClient.AuthException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.RequestException, FindService.HttpException, FindService.ResponseException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Unbinds a device; a null fid means this device: the target falls back to the own fid
        // and, if the device list has no entry for the target, the type is sent as "phone".
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        String targetFid = fid == null ? DeviceFidManager.getFid(context) : fid;
        params.put("cloudsp_targetFid", targetFid);

        FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFid(targetFid);
        if (fDevice == null) {
            params.put("cloudsp_targetDeviceType", "phone");
        } else {
            params.put("cloudsp_targetDeviceType", fDevice.getDeviceType());
        }

        // Local cleanup only runs after the request returned; a request that throws leaves the app
        // keys and the stored root key in place.
        this.requestManager.request(FindService.Command2.UNBIND, params, headers, 20);
        AppKeyManager.clearDeviceAppKeys(context);
        // device_open_fcsn is reset to -1 and root_key removed; apply changes the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences spOfEncrypt = SpStorage.get(context);
        spOfEncrypt
                .edit()
                .putLong("device_open_fcsn", -1)
                .putString("root_key", null)
                .apply();
        // The list update gets the original argument, which may be null, not the resolved target
        // fid.
        DeviceListBusiness.getInstance().updateListFromUnbind(fid);
    }

    public void withdraw()
            throws IOException,
            CloudAuthClient.MissingCredentialException,
            FindService.HttpException,
            FindService.RequestException,
            FindService.ResponseException,
            InterruptedException,
            ServiceClient.ServiceException,
            FindService.ApiException, CloudAuthClient.AuthException {
        // Only the device id is sent; AuthException is declared here and propagates unchanged,
        // unlike in logout.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        this.requestManager.request(FindService.Command2.WITHDRAW, params, headers, 20);
    }

    /**
     * 解锁设备
     */
    public void unlockDevice()
            throws FindService.RequestException, FindService.HttpException,
            FindService.ResponseException, FindService.ApiException, InterruptedException, CloudAuthClient.AuthException, CloudAuthClient.MissingCredentialException, IOException, ServiceClient.ServiceException {
        // Sends only the device id; all failures, including auth ones, propagate as declared.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        this.requestManager.request(FindService.Command2.UNLOCK, params, headers, 20);
    }

    /**
     * 登录
     */
    public void login() throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, CloudAuthClient.AuthException {
        // Same single-parameter request as unlockDevice, with the login command.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        this.requestManager.request(FindService.Command2.LOGIN, params, headers, 20);
    }

    /**
     * 登出
     */
    public void logout()
            throws
            InterruptedException,
            FindService.ResponseException,
            FindService.HttpException,
            FindService.RequestException,
            CloudAuthClient.MissingCredentialException,
            FindService.ApiException,
            IOException,
            ServiceClient.ServiceException {
        // Unlike login, an AuthException from the request is wrapped as IllegalStateException
        // because it is not declared here; the reply is not read.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        try {
            this.requestManager.request(FindService.Command2.LOGOUT, params, headers, 16);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        return;
    }

    public void broadcastTracking(String advList) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // advList is forwarded as given without checks; ApiException is rethrown unchanged and
        // AuthException is wrapped.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_advList", advList);
        try {
            this.requestManager.request(FindService.Command2.ACCESSORY_TRACKING_BROADCAST, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        } catch (FindService.ApiException e) {
            throw e;
        }
    }

    /**
     * 通知上报电量信息
     */
    public void reportPowerStatus(String powerStatus, int remainPowerPecent) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Reports status text and battery level for this device. The percentage is sent as decimal
        // text, e.g. 57 becomes "57", and no range check is done here.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_status", powerStatus);
        params.put("cloudsp_power", remainPowerPecent + "");
        try {
            this.requestManager.request(FindService.Command2.REPORT, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        return;
    }

    public int updateAccessoryName(String targetFid, String name, int iconId, String pdid) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Renames an accessory and sets its icon. When a reply comes back, codes 0, 86420 and
        // 86421 are returned so the caller can tell them apart, and any other code becomes a
        // RuntimeException naming the code and the description field.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_targetFid", targetFid);
        params.put("cloudsp_name", name);
        params.put("cloudsp_iconId", Integer.toString(iconId));
        JSONObject response;
        try {
            response = this.requestManager.request(FindService.Command2.ACCESSORY_UPDATE_NAME, params, headers, 22);
            int code = response.optInt("code");
            if (code != 0 && code != 86420 && code != 86421) {
                throw new RuntimeException("update accessoryName error, coed" + code + ",msg:" + response.optString("description"));
            }
            return code;
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    public ShareInfo2 getOwnerInfo() throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Fetches the owner's share info for this account and fid; a reply without a data object
        // fails with NullPointerException from requireNonNull rather than a ResponseException.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.QUERY_OWNER_INFO, params, headers, 22);
            JSONObject data = response.optJSONObject("data");
            Objects.requireNonNull(data);
            return ShareInfo2.fromJson(data);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 更新 分享位置 到选定用户
     *
     * @param shareUserFid      用户id
     * @param shareLocationThis 状态
     */
    public ShareInfo2 updateShareSetting(String shareUserFid, String shareLocationThis) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Sends the new share state and the target fid; the whole reply, not its data member, is
        // passed to ShareInfo2.fromJson, and the reply is logged.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_shareLocation", shareLocationThis);
        params.put("cloudsp_shareFid", shareUserFid);
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.UPDATE_OWNER_INFO, params, headers, 22);
            Logger.error("updateShareSetting ---" + response);
            return ShareInfo2.fromJson(response);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 解析位置分享设置
     */
    public final JSONObject parseShareSettings(String response) {
        // Reads the share keys from JSON text, defaulting shareLocation to "disable" and shareFid
        // to ""; every returned object has success true, and malformed input gives null instead.
        try {
            JSONObject source = new JSONObject(response);
            JSONObject settings = new JSONObject().put("success", true)
                    .put("shareLocation", source.optString("cloudsp_shareLocation", "disable"))
                    .put("shareFid", source.optString("cloudsp_shareFid", ""));
            Logger.verbose("Share settings: " + settings);
            return settings;
        } catch (JSONException e) {
            Logger.error("Parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 批量回执
     */
    public void batchReceipt(List<FDevice> shardList) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The target list is sent in List.toString form, so the server receives each FDevice's
        // toString text inside brackets, separated by comma and space.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetList", shardList.toString());
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.BATCH_ALL_RECEIPT, params, headers, 22);
            Logger.error("batchReceipt ---" + response);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 发送设备状态：如 设备丢失、擦除、正在找回
     */
    public void sendCriticalCommand(FDevice targetFid, FindDeviceEnums.CommandType commandType, String ComponentDevices, Map<String, String> extras) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The component name is turned into its numeric code through codeOf, unlike
        // sendCommandToDevice, which sends the component string as is. Extras are added last, so
        // an extra with the same key replaces a standard parameter.
        checkNotMainThread();
        HashMap<String, String> params = this.createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetUserId", targetFid.getUserId());
        params.put("cloudsp_targetDeviceType", targetFid.getDeviceType());
        params.put("cloudsp_targetFid", targetFid.getFid());
        params.put("cloudsp_command", String.valueOf(commandType.getCode()));
        params.put("cloudsp_targetComponentId", String.valueOf(FindDeviceEnums.ComponentType.codeOf(ComponentDevices)));
        params.put("cloudsp_deviceName", DeviceListBusiness.getInstance().getSelfDeviceName());
        if (extras != null) {
            params.putAll(extras);
        }
        try {
            JSONObject response = requestManager.request(FindService.Command2.SEND_CRITICAL_COMMAND, params, headers, 20);
            Logger.error("sendCommandToOtherDevice ---" + response);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 发送设备状态：如 设备丢失、擦除、正在找回
     */
    public JSONObject sendCommandToDevice(FDevice targetDevice, FindDeviceEnums.CommandType commandType, String ComponentDevices, Map<String, String> extras) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Same parameters as sendCriticalCommand but posted with SEND_COMMAND and the component id
        // passed unchanged; the raw reply is returned so the caller can read the result, and
        // extras override earlier keys.
        checkNotMainThread();
        HashMap<String, String> params = this.createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        List<String> receiptList = new ArrayList<>();
        params.put("cloudsp_targetFid", targetDevice.getFid());
        params.put("cloudsp_targetUserId", targetDevice.getUserId());
        params.put("cloudsp_targetDeviceType", targetDevice.getDeviceType());
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetComponentId", ComponentDevices);
        params.put("cloudsp_command", String.valueOf(commandType.getCode()));
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_deviceName", DeviceListBusiness.getInstance().getSelfDeviceName());
        if (extras != null) {
            params.putAll(extras);
        }
        try {
            JSONObject response = requestManager.request(FindService.Command2.SEND_COMMAND, params, headers, 20);
            Logger.error("sendCommandToOtherDevice --- " + commandType + " --- " + response);
            return response;
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 获取位置分享成员
     */
    public List<ShareInfo> getShareUsers(String nextToken) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // nextToken selects the page of members; the data field is taken as text and parsed by
        // DataParserKt. An AuthException returns null instead of throwing, so callers must handle
        // null.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_token", nextToken);
        JSONObject response;
        try {
            Logger.info("getAllUserInfo");
            response = requestManager.request(FindService.Command2.GET_ALL_USER_INFO, params, headers, 22);
            List<ShareInfo> shareInfo = DataParserKt.parseUserInfoResponseForShareList(response.optString("data"));
            Logger.error("get shareUser info ---" + shareInfo);
            return shareInfo;
        } catch (CloudAuthClient.AuthException e) {
            Logger.error("getAllUserInfo error");
            return null;
        }
    }

    /**
     * 移除用户
     */
    public void removeShareUser(String userId) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Removes one member by user id; an AuthException is logged and the method then returns
        // normally, and the reply is not read.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetUserId", userId);
        try {
            Logger.info("removeShareUserInfo");
            JSONObject response = requestManager.request(FindService.Command2.REMOVE_USER, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            Logger.error("getAllUserInfo error");
        }
    }

    /**
     * 获取tag资源
     */
    public List<TagResBean> getTagResources() throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Each member of data is one tag resource under some name; its object gives id, icon URL,
        // sort id and per-language model names. A reply without data gives an empty list, and a
        // resource missing iconId, iconUrl or sortId raises JSONException, which surfaces as
        // IllegalStateException.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        try {
            JSONObject response = requestManager.request(FindService.Command2.MI_TAG_RESOURCES, params, headers, 0);
            response = response.optJSONObject("data");
            if (response == null) {
                return new ArrayList<>();
            }
            // names() returns null for an empty data object, which yields an empty list. Entries
            // that are not objects are skipped.
            JSONArray names = response.names();
            List<TagResBean> list = new ArrayList<>();
            for (int i = 0; names != null && i < names.length(); i++) {
                JSONObject object = response.optJSONObject(names.getString(i));
                if (object != null) {
                    TagResBean tagResBean = new TagResBean();
                    tagResBean.setId(object.getInt("iconId"));
                    tagResBean.setIconUrl(object.getString("iconUrl"));
                    tagResBean.setSortId(object.getInt("sortId"));
                    JSONObject modelNameObject = object.optJSONObject("modelName");
                    if (modelNameObject != null) {
                        // Every supported language gets a name map entry, "" when the model name
                        // object has nothing for it.
                        DeviceNameUtils.SUPPORTED_LANGUAGES.forEach(deviceName -> {
                            fillTagModelName(modelNameObject, tagResBean, deviceName);
                        });
                    }
                    list.add(tagResBean);
                }
            }
            return list;
        } catch (CloudAuthClient.AuthException | JSONException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 更新用户分享设置
     */
    public String updateUserDetailShare(String targetUserId, String shareToOther) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Returns the top-level shareToOther of the reply, "" when absent; on AuthException it
        // falls back to "disable".
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetUserId", targetUserId);
        params.put("cloudsp_shareToOther", shareToOther);
        JSONObject response;
        try {
            Logger.info("updateUserDetailInfo");
            response = requestManager.request(FindService.Command2.UPDATE_USER_DETAIL_INFO, params, headers, 22);
            return response.optString("shareToOther");
        } catch (CloudAuthClient.AuthException e) {
            Logger.error("getAllUserInfo error");
        }
        return "disable";
    }

    /**
     * 获取用户详情
     */
    public ShareInfo getShareInfo(String targetUserId) throws ServiceClient.ServiceException, FindService.ResponseException, FindService.ApiException, IOException, FindService.RequestException, InterruptedException, FindService.HttpException, CloudAuthClient.MissingCredentialException {
        // Non-forced variant: passes "false" as the refresh flag to getUserDetailInfo.
        return getUserDetailInfo(targetUserId, "false");
    }

    public ShareInfo getUserDetailInfo(String targetUserId, String force) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // force is sent as text under cloudsp_forceRefresh; the data member is parsed as text into
        // a ShareInfo, and AuthException gives null.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetUserId", targetUserId);
        params.put("cloudsp_forceRefresh", force);
        JSONObject response;
        try {
            Logger.info("get user detail info");
            response = requestManager.request(FindService.Command2.GET_USER_DETAIL_INFO, params, headers, 6);
            return DataParserKt.parseSingleShareInfo(response.optString("data"));
        } catch (CloudAuthClient.AuthException e) {
            Logger.error("getUserDetailInfo error");
        }
        return null;
    }

    /**
     * 上传推送 token
     */
    public void uploadPushToken(String pushType, String pushToken) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Registers a push channel token together with its type, account, device id and fid; the
        // reply is not read.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_type", pushType);
        params.put("cloudsp_token", pushToken);
        try {
            this.requestManager.request(FindService.Command2.UPLOAD_PUSH_TOKEN, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        return;
    }

    /**
     * 上传 regId
     */
    public void uploadRegId(String regId) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Sends the registration id for this device id; AuthException is wrapped as in the other
        // upload calls.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_regId", regId);
        try {
            this.requestManager.request(FindService.Command2.UPLOAD_REGID, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 获取配件产品策略
     */
    public JSONObject getAccessoryProductPolicy() throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // needDefault is sent without the cloudsp_ prefix, and the whole reply is returned
        // unparsed, so callers read data themselves.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        putApkVersionHeaders(context, headers);
        params.put("needDefault", "true");
        try {
            return requestManager.request(FindService.Command2.ACCESSORY_PRODUCT_POLICY, params, headers, 6);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 获取 mi_tag 型号的策略
     */
    public ThingsPolicyInfo getThingsPolicyInfo(String model) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Uses the same command as getAccessoryProductPolicy but for one tag model, with a fixed
        // device type string, and parses only data; a reply without data passes null to the
        // parser.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        putApkVersionHeaders(context, headers);
        params.put("deviceType", "mi_tag");
        params.put("didModel", model);
        try {
            return DataParserKt.parseThingsPolicyInfo(requestManager.request(FindService.Command2.ACCESSORY_PRODUCT_POLICY, params, headers, 6)
                    .optJSONObject("data"));
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 上报回执
     */
    public void uploadReceipt(String info) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Sends one receipt as prebuilt text for this device id.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_receiptInfo", info);
        try {
            this.requestManager.request(FindService.Command2.RECEIPT, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 批量上报回执，忽略为 null 的项
     */
    public void uploadReceipts(JSONObject[] info) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Null items are dropped; if nothing remains, including for an empty array,
        // IllegalArgumentException is thrown before any request. E.g. [a, null, b] sends [a, b]; a
        // null array fails when the loop starts.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        JSONArray array = new JSONArray();
        for (JSONObject item : info) {
            if (item != null) {
                array.put(item);
            }
        }
        Logger.error("happen arr" + array);
        if (array.length() == 0) {
            throw new IllegalArgumentException("No valid JSONObject found in info array");
        }
        params.put("cloudsp_receipts", array.toString());
        try {
            this.requestManager.request(FindService.Command2.RECEIPT_BATCH, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * Each sequence entry becomes one parameter with the prefixed key and the number as text, e.g.
     * key "lock" with 12 gives cloudsp_seq_lock = "12"; existing keys with the same name are
     * replaced.
     */
    public static void putCommandSeqs(Map<String, String> params, FindDeviceStatus.CommandSeqs commandSeqs) {
        for (Map.Entry<String, Long> entry : commandSeqs.getMap().entrySet()) {
            params.put("cloudsp_seq_" + entry.getKey(), Long.toString(entry.getValue()));
        }
    }

    /**
     * 拉取状态
     */
    public FindDeviceStatus getFindDeviceStatus(FindDeviceStatus.CommandSeqs statusCommandSeqs, boolean background) throws ServiceClient.ServiceException, InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException {
        // Convenience form that drops the lock message from the combined call.
        return getFindDeviceStatusWithLock(statusCommandSeqs, background).findDeviceStatus;
    }

    public FindDeviceStatusWithLockMessage getFindDeviceStatusWithLock(FindDeviceStatus.CommandSeqs statusCommandSeqs, boolean background) throws CloudAuthClient.MissingCredentialException, FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // background is sent as "true" or "false". After parsing, the open-fcsn timestamp of the
        // status is stored in the encrypted preferences before returning, so later reads see the
        // server's latest value.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_background", String.valueOf(background));
        if (statusCommandSeqs != null) {
            CloudApi.putCommandSeqs(params, statusCommandSeqs);
        }
        JSONObject response = null;
        putApkVersionHeaders(context, headers);
        try {
            response = this.requestManager.request(FindService.Command2.STATUS, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            JSONObject data = response.getJSONObject("data");
            FindDeviceStatus status = FindDeviceStatusFactory.createFromServerJSON(data, this.requireDeviceId(this.requestManager.getToken()),
                    this.requireResponseDate(this.requestManager.getExpireTime()));
            SharedPreferences sharedPreferences = SpStorage.get(context);
            sharedPreferences.edit().putLong("device_open_fcsn", status.getOpenFcsnTs()).apply();
            JSONObject message = data.optJSONObject("message");
            // A missing message object gives a LockMessage with both fields null, while a message
            // without content or phone gives "" for that field through optString.
            LockMessage lockMessage = (message == null) ? new LockMessage(null, null) : new LockMessage(message.optString("content"), message.optString("phone"));
            return new FindDeviceStatusWithLockMessage(status, lockMessage);
        } catch (FindDeviceStatusFactory.BadStatusJSONException e) {
            // The status data found in server response is bad.
            throw new FindService.ResponseException("Bad status data: " + e.getMessage(), response);
        } catch (JSONException e) {
            // The status data found in server response is bad.
            throw new FindService.ResponseException("Bad status data. ", response);
        }
    }

    /**
     * 获取移动设备的指令
     */
    public CommandListPayload fetchCommands(FindDeviceStatus.CommandSeqs statusCommandSeqs) throws
            IOException, CloudAuthClient.MissingCredentialException, FindService.HttpException,
            FindService.RequestException, FindService.ResponseException, InterruptedException, ServiceClient.ServiceException, FindService.ApiException {
        // cloudsp_up_time is milliseconds since boot from elapsedRealtime, which keeps counting
        // during deep sleep; sequence numbers are added only when given.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_up_time", String.valueOf(SystemClock.elapsedRealtime()));
        if (statusCommandSeqs != null) {
            CloudApi.putCommandSeqs(params, statusCommandSeqs);
        }
        JSONObject response = null;
        try {
            response = this.requestManager.request(FindService.Command2.FETCH, params, headers, 24);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            // Only the data member is parsed into the command list; a missing data object becomes
            // ResponseException.
            JSONObject data = response.getJSONObject("data");
            return CommandListPayload.parse(data);
        } catch (JSONException e) {
            // The commands data found in the server response is bad.
            throw new FindService.ResponseException("Bad commands data. ", response);
        }
    }

    /**
     * 获取消息
     */
    public FindDeviceKeyguardMsg fetchMessage() throws ServiceClient.ServiceException, InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException {
        // Requires both data and data.message; if either is missing the result is
        // ResponseException carrying the reply.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        JSONObject response;
        try {
            response = this.requestManager.request(FindService.Command2.MESSAGE, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            JSONObject message = response.getJSONObject("data").getJSONObject("message");
            Logger.info("messageJSON: ", message);
            return FindDeviceKeyguardMsg.fromJSON(message);
        } catch (JSONException e) {
            throw new FindService.ResponseException("Bad message data. ", response);
        }
    }

    /**
     * 上报找回信息
     */
    public void reportIdentified(boolean state, int componentId, String msdId, String receiptId) {
        // Builds a noise or stop-noise reply for the phone component and sends it as an
        // unencrypted receipt. Only the thread check can throw; every later failure is logged and
        // swallowed.
        checkNotMainThread();
        try {
            HashMap<String, String> params = createParams();
            HashMap<String, List<String>> headers = buildHeaders();
            // state true reports NOISE, false reports STOP_NOISE; the enum's code is what goes
            // into the reply.
            int commandType = (state ? FindDeviceEnums.CommandType.NOISE : FindDeviceEnums.CommandType.STOP_NOISE).getCode();
            CommandReplyBuilder builder = new CommandReplyBuilder(context);
            JSONObject keysJsonObject = builder.buildNoiseReply(commandType, "phone", componentId, receiptId);
            // Estimates the current cloud time from the stored cloud time and the elapsed time
            // since the first request, e.g. first request at elapsed 10000, cloud time 5000000 and
            // now 70000 give 5060000.
            long timestamp = (SystemClock.elapsedRealtime() - RebootClearStorage.getFirstRequestTime(context)) + RebootClearStorage.getCloudTime(context);
            // version is fixed at 4 and the receipt content is a one-element array holding the
            // noise reply.
            params.put("cloudsp_receiptInfos",
                    new JSONObject()
                            .put("isContentEncrypted", false)
                            .put("timestamp", timestamp)
                            .put("version", 4)
                            .put("userId", AccountHelper.getAccountName(context))
                            .put("msgId", msdId)
                            .put("fid", DeviceFidManager.getFid(context))
                            .put("receiptContent", new JSONArray().put(keysJsonObject)).toString()
            );
            requestManager.request(FindService.Command2.REPORT_IDENTIFIED, params, headers, 22);
        } catch (Exception e) {
            Logger.error("happen exception", e);
        }
    }

    /**
     * 获取服务配置项
     */
    public JSONObject getFcsnPolicy()
            throws InterruptedException,
            FindService.ResponseException,
            FindService.HttpException,
            FindService.RequestException,
            CloudAuthClient.MissingCredentialException,
            FindService.ApiException,
            IOException, ServiceClient.ServiceException {
        // Returns data.fcsnPolicy as is; a missing data or fcsnPolicy object becomes
        // ResponseException with the reply attached.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", DeviceIdSource.get(this.context).devId);
        putApkVersionHeaders(context, headers);
        JSONObject response = null;
        try {
            Logger.info("getConfig");
            response = this.requestManager.request(FindService.Command2.GET_CONFIG, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            JSONObject data = response.getJSONObject("data");
            JSONObject cloudControlConfig = data.getJSONObject("fcsnPolicy");
            Logger.info("start to buildEid");
            return cloudControlConfig;
        } catch (JSONException e) {
            throw new FindService.ResponseException("Bad channel data. ", response);
        }
    }

    /**
     * Looks up the source of one ePubKeyHash seen at receiveAdvTs. Returns "" when the JSON cannot
     * be built, the code is not 0, data or the list is missing or empty, or the first item is not
     * an object, and after logged auth or API errors; otherwise the first item's sourceOfEid.
     * Other failures propagate.
     */
    public String getSourceOfEid(long userId, String fid, String ePubKeyHash, long receiveAdvTs)
            throws FindService.RequestException,
            FindService.HttpException,
            FindService.ResponseException,
            InterruptedException,
            CloudAuthClient.MissingCredentialException,
            FindService.ApiException,
            IOException,
            ServiceClient.ServiceException {
        checkNotMainThread();

        // 空 fid 参数校验
        if (TextUtils.isEmpty(fid)) {
            // A missing fid is rejected before any request with IllegalArgumentException, unlike
            // the other failures, which return "".
            throw new IllegalArgumentException("fid can not be empty");
        }

        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", Long.toString(userId));
        params.put("cloudsp_fid", fid);

        // 构建 ePubKeyHash 列表
        JSONArray hashList = new JSONArray();
        JSONObject hashObject = new JSONObject();
        try {
            hashObject.put("ePubKeyHash", ePubKeyHash);
            hashObject.put("receiveAdvTs", receiveAdvTs);
            hashList.put(hashObject);
        } catch (JSONException e) {
            Logger.error(e);
            return "";
        }
        params.put("cloudsp_ePubKeyHashList", hashList.toString());

        // 发送请求
        JSONObject response = null;
        try {
            response = requestManager.request(FindService.Command2.ACCESSORY_SOURCE_OF_EID, params, headers, 22);
            // A non-zero code in a returned reply skips parsing and reaches the final "" return.
            if (response.optInt("code") == 0) {

                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return "";
                }

                JSONArray eidList = data.optJSONArray("sourceOfEidInfoList");
                if (eidList != null && eidList.length() > 0) {
                    JSONObject item = eidList.optJSONObject(0);
                    if (item != null) {
                        return item.optString("sourceOfEid");
                    }
                }
            }
        } catch (CloudAuthClient.AuthException e) {
            Logger.error(e);
        } catch (FindService.ApiException e) {
            Logger.error(e);
        }
        return "";
    }

    /**
     * 上传配件 EID 信息
     */
    public void updateAccessoryInfo(long seq, String targetFid, List<Pair<String, String>> ePubKeyHashList) throws
            FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Sends one entry per pair plus the offline-find sequence. The code checked is the one
        // inside data, not the top-level one, and a non-zero value is only logged; a reply without
        // data surfaces as IllegalStateException.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetFid", targetFid);
        JSONArray array = new JSONArray();
        ePubKeyHashList.forEach(pair -> {
            appendEidKeyHashPair(array, pair);
        });
        params.put("cloudsp_openOfflineFindSeq", Long.toString(seq));
        params.put("cloudsp_infoList", array.toString());
        JSONObject response = null;
        try {
            response = requestManager.request(FindService.Command2.ACCESSORY_INFO_UPLOAD, params, headers, 22);
            response = response.getJSONObject("data");
            if (response.optInt("code") != 0) {
                Logger.error("updateAccessoryInfo error ");
            }
        } catch (CloudAuthClient.AuthException | JSONException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 上传固件版本
     */
    public JSONObject uploadAccessoryVersion(String targetFid, String firmwareVersion) throws
            FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Reports one firmware version under component id 0 and returns the raw reply; a
        // JSONException while building it is rethrown unchecked.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetFid", targetFid);
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("componentId", 0);
            jsonObject.put("firmwareVersion", firmwareVersion);
            array.put(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        params.put("cloudsp_versions", array.toString());
        try {
            return requestManager.request(FindService.Command2.ACCESSORY_VERSION_UPLOAD, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * Sends only the device id with the FT command; AuthException is declared and propagates
     * unchanged.
     */
    public void openFt() throws InterruptedException, CloudAuthClient.MissingCredentialException, FindService.RequestException, FindService.HttpException, FindService.ResponseException, FindService.ApiException, IOException, ServiceClient.ServiceException, CloudAuthClient.AuthException {
        checkNotMainThread();
        DeviceIdSource deviceIdSource = DeviceIdSource.get(context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        this.requestManager.request(FindService.Command2.FT, params, headers, 20);
        return;
    }

    /**
     * Fetches one page of assist infos for a device by its user id, fid and open-offline-find
     * sequence, with brief fixed to false. The returned second value is nextToken only when
     * hasMore is true, otherwise "", so a caller can loop until it gets "". getOffLineFindInfo is
     * dereferenced and must not be null.
     */
    public Pair<List<FcsnAssistInfo>, String> getOfflineFindAssistInfos(FDevice targetDevice, String token) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", targetDevice.getUserId());
        params.put("cloudsp_targetFid", targetDevice.getFid());
        params.put("cloudsp_openOfflineFindSeq", Long.toString(targetDevice.getOffLineFindInfo().getOpenOfflineFindSeq()));
        params.put("cloudsp_brief", "false");
        params.put("cloudsp_token", token);
        try {
            JSONObject data = requestManager.request(FindService.Command2.ACCESSORY_GET_OFFLINE_LOCATION, params, headers, 22)
                    .optJSONObject("data");
            // A response without data or assistInfoList is reported as a ResponseException.
            if (data == null || data.optJSONArray("assistInfoList") == null) {
                throw new FindService.ResponseException("Bad assist info data. ");
            }
            boolean hasMore = data.optBoolean("hasMore");
            String nextToken = data.optString("nextToken");
            JSONArray assistList = data.optJSONArray("assistInfoList");
            List<FcsnAssistInfo> infoList = new ArrayList<>();
            for (int i = 0; i < assistList.length(); i++) {
                // A list entry that is not an object reaches create as null.
                FcsnAssistInfo assistInfo = FcsnAssistInfo.create(assistList.optJSONObject(i));
                infoList.add(assistInfo);
            }
            return new Pair<>(infoList, hasMore ? nextToken : "");

        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * pull down device fc sn info
     *
     * @return device fc sn info
     */
    public DeviceFcsnInfo getDeviceFcsnInfo(String fid) throws ServiceClient.ServiceException, FindService.ResponseException, FindService.ApiException, IOException, FindService.RequestException, FindService.HttpException, InterruptedException, CloudAuthClient.MissingCredentialException, CloudAuthClient.AuthException {
        // Reads fcsn status and, when present, rotation policy and encrypted root key. openFcsnTs
        // is parsed only when the status is ON and is -1 otherwise; missing policy or encrypt info
        // give -1 for interval and key version and no encrypt info. Values come as text for
        // Long.parseLong, and a non-numeric one throws NumberFormatException, which is not
        // converted.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_targetFid", fid);
        putApkVersionHeaders(context, headers);
        JSONObject response = this.requestManager.request(FindService.Command2.PULL_DEVICE_FCSN_INFO, params, headers, 22);
        try {
            JSONObject data = response.getJSONObject("data");
            JSONObject eEncryptInfoJSON = data.optJSONObject("fcsnEncryptInfo");
            JSONObject fcsnPolicyJSON = data.optJSONObject("fcsnPolicy");
            DeviceFcsnInfo.Status fcsnStatus = DeviceFcsnInfo.Status.create(data.getString("fcsnStatus"));
            long openFcsnTs = fcsnStatus == DeviceFcsnInfo.Status.ON ? Long.parseLong(data.getString("openFcsnTs")) : -1L;
            long advRotatingInterval = fcsnPolicyJSON != null ? Long.parseLong(fcsnPolicyJSON.getString("advRotatingInterval")) : -1L;
            long appKeyVersion = eEncryptInfoJSON != null ? Long.parseLong(eEncryptInfoJSON.getString("appKeyVersion")) : -1L;
            return new DeviceFcsnInfo(
                    fid, fcsnStatus, openFcsnTs, advRotatingInterval,
                    (eEncryptInfoJSON != null) ? new DeviceFcsnInfo.FcsnEncryptInfo(appKeyVersion, eEncryptInfoJSON.getString("encryptedRootKey")) : null
            );
        } catch (JSONException e) {
            throw new FindService.ResponseException("invalid data", response);
        }
    }

    /**
     * 绑定离线查找功能
     */
    public void bindOfflineFind() throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Sends the app key version with the root key encrypted under the app key, stores the
        // returned fcsnPolicy in CloudControlConfig, then parses the fcsn status and stores its
        // open timestamp. The policy is saved before the status parse, so a bad status part still
        // leaves the new policy stored.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", DeviceIdSource.get(this.context).devId);
        putApkVersionHeaders(context, headers);
        JSONObject response = null;
        try {
            // Failures to get the key or to encrypt become IllegalStateException, and no request
            // is sent in that case.
            AppKeyManager.AppKey appKey = AppKeyManager.getAppKey(this.context);
            String encryptedRootKey = AppKeyManager.encryptWithAppKey(this.context, appKey);
            params.put("cloudsp_appKeyVersion", String.valueOf(appKey.version));
            params.put("cloudsp_encryptedRootKey", encryptedRootKey);
            response = this.requestManager.request(FindService.Command2.BIND_OFFLINE_FIND, params, headers, 22);
            JSONObject fcsnPolicy = response.getJSONObject("data").getJSONObject("fcsnPolicy");
            CloudControlConfig.set(context, fcsnPolicy);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        } catch (JSONException e) {
            throw new FindService.ResponseException("Bad policy data. ", response);
        } catch (CipherException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        } catch (CryptoException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
        // Same token and expire-time checks as bindDevice, using the fcsn variant of the status
        // factory.
        try {
            JSONObject data = response.getJSONObject("data");
            FindDeviceStatus status = FindDeviceStatusFactory.createFcsnFromServerJSON(data, this.requireDeviceId(this.requestManager.getToken()),
                    this.requireResponseDate(this.requestManager.getExpireTime()));
            SharedPreferences sharedPreferences = SpStorage.get(context);
            sharedPreferences.edit().putLong("device_open_fcsn", status.getOpenFcsnTs()).apply();
        } catch (FindDeviceStatusFactory.BadStatusJSONException e) {
            // The status data found in server response is bad.
            throw new FindService.ResponseException("Bad status data: " + e.getMessage(), response);
        } catch (JSONException e) {
            // The status data found in server response is bad.
            throw new FindService.ResponseException("Bad status data. ", response);
        }
    }

    /**
     * 关闭离线查找
     */
    public void unbindOfflineFind() throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // After the request returns it clears the app keys and resets the same two preference
        // entries as unbindDevice; the reply itself is not inspected.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", DeviceIdSource.get(this.context).devId);
        putApkVersionHeaders(context, headers);
        try {
            Logger.info("close offLine find");
            JSONObject response = this.requestManager.request(FindService.Command2.UNBIND_OFFLINE_FIND, params, headers, 22);
            AppKeyManager.clearDeviceAppKeys(context);
            SharedPreferences sharedPreferences = SpStorage.get(context);
            sharedPreferences.edit()
                    .putLong("device_open_fcsn", -1)
                    .putString("root_key", null)
                    .apply();
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 批量上传离线定位信息
     */
    public void reportLocation(String offlinLocationList) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The assist info list is sent as prebuilt text together with the device id and version
        // headers.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", DeviceIdSource.get(this.context).devId);
        params.put("cloudsp_assistInfoList", offlinLocationList);
        putApkVersionHeaders(context, headers);
        try {
            Logger.info("report location");
            this.requestManager.request(FindService.Command2.REPORT_LOCATION, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * Upper bound on hashes per request in fetchOfflineLocations.
     */
    private static final int FETCH_OFFLINE_LOCATIONS_MAX_BATCH_SIZE = 50;

    /**
     * 从服务器分批拉取哈希 eid 列表对应的离线定位信息
     */
    public FcsnAssistInfos fetchOfflineLocations(List<String> hashEidList, Boolean brief) throws
            ServiceClient.ServiceException, FindService.ResponseException, FindService.ApiException, IOException, FindService.RequestException, FindService.HttpException, InterruptedException, CloudAuthClient.MissingCredentialException, CloudAuthClient.AuthException {
        // Splits the hashes into batches, sends one request per batch and joins the results in
        // batch order. One params map serves all batches; each loop overwrites the same three
        // keys.
        checkNotMainThread();

        // A null or empty list throws before any request, so the result always comes from at least
        // one reply.
        if (hashEidList == null || hashEidList.isEmpty()) {
            throw new IllegalArgumentException("hash eids can not be empty");
        }

        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONArray hashEidListJsonArray;
        String geoLocationProvider = null;
        String geoLocationUrl = null;
        List<FcsnAssistInfo> fcsnAssistInfos = new ArrayList<>();
        JSONObject response = null;
        putApkVersionHeaders(context, headers);

        // E.g. 120 hashes give batches [0,50), [50,100) and [100,120), three requests, the last
        // one capped to the list size.
        for (int index = 0; index < hashEidList.size(); index += FETCH_OFFLINE_LOCATIONS_MAX_BATCH_SIZE) {
            int nextIndex = index + FETCH_OFFLINE_LOCATIONS_MAX_BATCH_SIZE;

            if (nextIndex > hashEidList.size()) {
                nextIndex = hashEidList.size();
            }

            List<String> fetchBatch = hashEidList.subList(index, nextIndex);
            hashEidListJsonArray = new JSONArray();

            for (String hashEid : fetchBatch) {
                hashEidListJsonArray.put(hashEid);
            }

            params.put("cloudsp_hashEidList", hashEidListJsonArray.toString());
            params.put("cloudsp_devId", DeviceIdSource.get(this.context).devId);
            // brief must not be null; its text form "true" or "false" is sent.
            params.put("cloudsp_brief", brief.toString());

            response = this.requestManager.request(FindService.Command2.FETCH_OFFLINE_LOCATIONS, params, headers, 22);

            try {
                JSONObject data = response.getJSONObject("data");
                // Provider and URL are overwritten by each batch, so the returned values come from
                // the last reply; optString gives "" when absent.
                geoLocationProvider = data.optString("geoLocationProvider");
                geoLocationUrl = data.optString("geoLocationURL");
                JSONArray fcsnAssistInfoListJSON = data.optJSONArray("fcsnAssistInfoList");

                if (fcsnAssistInfoListJSON != null) {
                    // Each item needs tPubKey, ePubKeyHash, receiveAdvTime, locationRealTime,
                    // location, rssi and advHeader; one missing field in any batch aborts the call
                    // with ResponseException and drops results from earlier batches.
                    for (int itemIndex = 0, itemsCount = fcsnAssistInfoListJSON.length(); itemIndex < itemsCount; itemIndex++) {
                        JSONObject fcsnAssistInfoJSON = fcsnAssistInfoListJSON.getJSONObject(itemIndex);
                        JSONObject assistExtraInfoData = fcsnAssistInfoJSON.optJSONObject("assistExtraInfo");
                        FcsnAssistInfo assistInfo = new FcsnAssistInfo(
                                fcsnAssistInfoJSON.getString("tPubKey"),
                                fcsnAssistInfoJSON.getString("ePubKeyHash"),
                                fcsnAssistInfoJSON.getLong("receiveAdvTime"),
                                fcsnAssistInfoJSON.getLong("locationRealTime"),
                                fcsnAssistInfoJSON.getString("location"),
                                fcsnAssistInfoJSON.getInt("rssi"),
                                fcsnAssistInfoJSON.getString("advHeader"),
                                assistExtraInfoData
                        );
                        fcsnAssistInfos.add(assistInfo);
                    }
                }
            } catch (JSONException e) {
                throw new FindService.ResponseException("invalid data", response);
            }
        }
        return new FcsnAssistInfos(fcsnAssistInfos, geoLocationProvider, geoLocationUrl);
    }

    /**
     * 关闭配件查找
     */
    public AccessoryCloseResult closeAccessoryFind(String targetFid, String deviceType) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, JSONException {
        // Sends device type and target fid, logs the reply and leaves its interpretation to
        // ServerDataParser.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_deviceType", deviceType);
        params.put("cloudsp_targetFid", targetFid);
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.CLOSE_ACCESSORY_FIND, params, headers, 22);
            Logger.error("closeAccessoryFind ---" + response);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
        return ServerDataParser.parseAccessoryClose(response);
    }

    /**
     * 开启配件查找
     */
    public AccessoryOpenResult bindAccessoryFind(ResponseSpecResult componentList, String deviceType, String sn, String mac, String modelName, boolean supportMiFindMy, String name, String paired, String skuId, String iconId, String lyraDid, String externalDid) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, JSONException {
        // Opens accessory find: builds the component list, looks up a second audio address, sends
        // identity and optional fields, and maps known API errors to specific exceptions.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONArray array = new JSONArray();
        JSONObject jsonObject;
        String realModelName = null;
        String firmwareVersion = null;
        // Without component data two placeholder components with ids 1 and 2 and no other fields
        // are sent.
        if (componentList == null) {
            for (int cid = 1; cid <= 2; cid++) {
                jsonObject = new JSONObject();
                jsonObject.put("componentId", cid);
                array.put(jsonObject);
            }
        } else {
            try {
                // Each entry's key gives componentId and its value must be a BindInfoResponse; any
                // failure, a failed cast included, becomes IllegalStateException. Model and serial
                // are taken from the last entry iterated, because each iteration overwrites them.
                for (Map.Entry<Region, ResponseContent> entry : componentList.getResponseMap().entrySet()) {
                    BindInfoResponse info = (BindInfoResponse) entry.getValue();
                    jsonObject = new JSONObject();
                    realModelName = info.getModel();
                    jsonObject.put("componentId", entry.getKey().getCode());
                    jsonObject.put("did", info.getDid());
                    jsonObject.put("didSign", info.getDidSign());
                    jsonObject.put("firmwareVersion", info.getFirmwareVersion());
                    firmwareVersion = info.getSn();
                    // LinkedHashSet drops repeated command codes while keeping first-seen order,
                    // e.g. codes 3, 5, 3 become [3, 5].
                    Set<Integer> commands = new LinkedHashSet<>();
                    for (CommandType command : info.getSupportCmds()) {
                        commands.add((int) command.getCode());
                    }
                    jsonObject.put("supportCmds", new JSONArray(commands.toArray()));
                    array.put(jsonObject);
                }
            } catch (Exception e) {
                throw new IllegalStateException("parse componentList exception = " + e.getMessage());
            }
        }

        String subAddress = "";
        try {
            // The LE audio pair info is split on ";" and its second field is sent as leaMac, e.g.
            // "A;B" gives "B"; null or empty info, a single field, or any exception leave "".
            BluetoothDevice device = BleUtil.getAdapter(AppContextUtils.getContext()).getRemoteDevice(mac);
            String deviceInfos = LeAudioHelper.getInstance().getLePairDeviceInfos(device);
            if (!TextUtils.isEmpty(deviceInfos)) {
                String[] array1 = deviceInfos.split(";");
                subAddress = array1[1];
            }
        } catch (Exception e) {
            Logger.error("get subAddress happen exception=", e);
            subAddress = "";
        }

        params.put("cloudsp_deviceType", deviceType);
        params.put("cloudsp_supportMiFindMy", supportMiFindMy + "");
        params.put("cloudsp_componentList", array.toString());
        if (realModelName != null) {
            params.put("cloudsp_didModel", realModelName);
        }
        params.put("cloudsp_modelName", modelName);
        // The serial from component data wins over the sn argument; with neither, no cloudsp_sn
        // key is sent.
        if (firmwareVersion != null) {
            params.put("cloudsp_sn", firmwareVersion);
        } else if (sn != null) {
            params.put("cloudsp_sn", sn);
        }
        params.put("cloudsp_mac", mac);
        params.put("cloudsp_leaMac", subAddress);
        // Optional fields are sent only when non-null; an empty string is still sent.
        if (name != null) {
            params.put("cloudsp_name", name);
        }
        if (paired != null) {
            params.put("cloudsp_pdid", paired);
        }
        if (iconId != null) {
            params.put("cloudsp_iconId", iconId);
        }
        if (lyraDid != null) {
            params.put("cloudsp_lyraDid", lyraDid);
        }
        if (externalDid != null) {
            params.put("cloudsp_externalDid", externalDid);
        }

        if (skuId != null) {
            params.put("cloudsp_skuId", skuId);
        }
        try {
            return ServerDataParser.parseAccessoryOpen(requestManager.request(FindService.Command2.BIND_ACCESSORY_FIND, params, headers, 22));
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        } catch (FindService.ApiException e) {
            // ApiException predicates are checked in this fixed order and the first match is
            // thrown as its dedicated FindService exception; one that matches nothing is rethrown
            // unchanged.
            if (e.isQuotaExceeded()) {
                throw new FindService.DeviceAlreadyBoundException();
            }
            if (e.isLimitExceeded()) {
                throw new FindService.MachineVerifyFailedException();
            }
            if (e.isPermissionDenied()) {
                throw new FindService.ComponentMismatchException();
            }
            if (e.isMaintenance()) {
                throw new FindService.OpenNotAllowedException();
            }
            if (e.isFrozen()) {
                throw new FindService.SensitiveWordException();
            }
            if (e.isTooManyRequests()) {
                throw new FindService.AlreadyBoundException();
            }
            if (e.isVerifyRequired()) {
                throw new FindService.RegionNotSupportedException();
            }
            throw e;
        }
    }

    /**
     * Sends device id, the given hardware id and the Build.DEVICE product name; auth errors
     * propagate as declared.
     */
    public void bindHdu(String hardwareId) throws IOException, CloudAuthClient.MissingCredentialException, FindService.HttpException, FindService.RequestException, FindService.ResponseException, InterruptedException, ServiceClient.ServiceException, FindService.ApiException, CloudAuthClient.AuthException {
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_cpuId", hardwareId);
        params.put("cloudsp_product", Build.DEVICE);
        this.requestManager.request(FindService.Command2.HDU_BIND, params, headers, 20);
    }

    /**
     * 绑定离线查找功能
     */
    public AccessoryOfflineOpenResult bindAccessoryOfflineFind(String targetFid, String deviceType) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, JSONException, CryptoException, CipherException {
        // Gets the app key, makes a fresh 12-byte random IV, the usual GCM nonce length, encoded
        // in Base64, encrypts the root key for this accessory with it, and sends ciphertext, IV,
        // algorithm name and key version. The same IV string is used to encrypt and is sent, so
        // the two must not be generated separately.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONObject response;
        // Elapsed times of key fetch, encryption and the request are logged at debug level; they
        // do not affect the result.
        long start = System.currentTimeMillis();
        AppKeyManager.AppKey appKey = AppKeyManager.getAppKey(this.context);
        long end = System.currentTimeMillis();
        Logger.debug("CostTime", "get appKey : " + (end - start) + "ms");
        final String ivString = Base64Util.encode(EidGenerator.randomBytes(12));
        String encryptString = AppKeyManager.encryptWithRootKeyForAccessory(this.context, appKey, targetFid, ivString);
        long end2 = System.currentTimeMillis();
        Logger.debug("CostTime", "encryptRootKey : " + (end2 - end) + "ms");
        params.put("cloudsp_deviceType", deviceType);
        params.put("cloudsp_targetFid", targetFid);
        params.put("cloudsp_encryptedOfflineFindRootKey", encryptString);
        params.put("cloudsp_rootKeyIv", ivString);
        params.put("cloudsp_algorithmType", "AES/GCM/NoPadding");
        params.put("cloudsp_appKeyVersion", String.valueOf(appKey.version));

        try {
            long start1 = System.currentTimeMillis();
            response = requestManager.request(FindService.Command2.BIND_ACCESSORY_OFFLINE_FIND, params, headers, 22);
            long end1 = System.currentTimeMillis();
            Logger.debug("CostTime", "request cloud : " + (end1 - start1) + "ms");
            Logger.error("openAccessoryOfflineFind ---" + response);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
        return ServerDataParser.parseAccessoryOfflineOpen(response);
    }

    /**
     * 上传手机信息
     */
    public void uploadPhone(List<Pair<String, String>> phoneInfo) throws
            FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Each pair becomes {"phoneticket": first, "imsi": second}. wrap turns the list of maps
        // into a JSONArray of objects; null means the conversion failed and is reported as
        // IllegalArgumentException before any request.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        List<Map<String, String>> dataList = new ArrayList<>();
        for (Pair<String, String> p : phoneInfo) {
            Map<String, String> map = new HashMap<>();
            map.put("phoneticket", p.first);
            map.put("imsi", p.second);
            dataList.add(map);
        }
        final JSONArray phoneInfoJSON = (JSONArray) JSONObject.wrap(dataList);
        if (phoneInfoJSON == null) {
            throw new IllegalArgumentException("Failed to convert the supplied phoneInfo to JSON. ");
        }
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_phoneInfo", phoneInfoJSON.toString());
        try {
            this.requestManager.request(FindService.Command2.UPLOAD_PHONE, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        return;
    }

    /**
     * 上报 FCM token
     */
    public void reportFcmToken(String did) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The argument named did is sent as the fcmToken value together with the device id.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_fcmToken", did);
        try {
            Logger.info("start reportFcmToken ----------");
            this.requestManager.request(FindService.Command2.UPLOAD_FCM_TOKEN, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        return;
    }

    /**
     * 关闭离线查找
     */
    public AccessoryOfflineCloseResult closeAccessoryOfflineFind(String targetFid) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, JSONException, CryptoException, CipherException {
        // Sends a fixed device type string with the target fid, logs the reply and lets
        // ServerDataParser interpret it.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONObject response;
        params.put("cloudsp_deviceType", "mi_earphones");
        params.put("cloudsp_targetFid", targetFid);
        try {
            response = requestManager.request(FindService.Command2.CLOSE_ACCESSORY_OFFLINE_FIND, params, headers, 22);
            Logger.error("closeAccessoryOfflineFind ---" + response);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }

        return ServerDataParser.parseAccessoryOfflineClose(response);
    }

    /**
     * 上报多条回执的位置信息
     */
    public void reportLocationInfoWithMultipleReceipts(Context ctx, List<ReceiptReportUtils.ReceiptInfo> receiptInfoList) {
        // Parameters and headers both come from ReceiptReportUtils, not from createParams and
        // buildHeaders, so none of this class's headers are added. A null parameter map skips the
        // request, and every exception after the thread check is logged and swallowed.
        checkNotMainThread();
        try {
            HashMap<String, String> params = ReceiptReportUtils.buildMultipleReceiptsArgs(ctx, receiptInfoList);
            if (params != null) {
                HashMap<String, List<String>> headers = ReceiptReportUtils.newListArgsMap();
                requestManager.request(FindService.Command2.REPORT_IDENTIFIED, params, headers, 22);
            }
        } catch (Exception e) {
            Logger.error("reportLocationInfoWithMultipleReceipts happen exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Turns each map into a JSON object in list order, e.g. [{a=1}] gives [{"a":"1"}]; on any
     * exception, a null list included, it returns "[]".
     */
    public String toJsonArrayString(List<Map<String, String>> list) {
        try {
            JSONArray ks = new JSONArray();
            for (Map<String, String> stringMap : list) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                ks.put(jsonObject);
            }
            return ks.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[]";
    }

    public void deleteTrustLocation(String targetFid, long trustLocationId, FDevice targetDevice) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Deletes one trusted location by id; the device type is added only when a device is
        // given.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_targetFid", targetFid);
        params.put("cloudsp_trustedLocationId", String.valueOf(trustLocationId));
        if (targetDevice != null) {
            params.put("cloudsp_targetDeviceType", targetDevice.getDeviceType());
        }
        try {
            requestManager.request(FindService.Command2.TRUST_LOCATION_DELETE, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 添加信任位置，返回云端信任位置ID
     *
     * @param applyAll     是否应用到全部
     * @param targetDevice 绑定的设备信息
     */
    public long trustLocationAdd(String targetFid, boolean applyAll, Map<String, String> extras, FDevice targetDevice) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Returns data.trustedLocationId, 0 when the field is absent; a missing data object
        // becomes ResponseException. Extras are added last and replace earlier keys.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_targetFid", targetFid);
        params.put("cloudsp_applyAll", String.valueOf(applyAll));
        if (targetDevice != null) {
            params.put("cloudsp_targetDeviceType", targetDevice.getDeviceType());
        }
        if (extras != null) {
            params.putAll(extras);
        }
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.TRUST_LOCATION_ADD, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            JSONObject data = response.getJSONObject("data");
            return data.optLong("trustedLocationId");
        } catch (JSONException e) {
            // The status data found in server response is bad.
            throw new FindService.ResponseException("Bad message data. ", response);
        }
    }

    /**
     * 获取 trustlocation
     */
    public TrustLocationWithId getTrustLocation(String locationIds) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // locationIds is sent as one string; a reply without data passes null to the parser.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_locationIds", locationIds);
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.TRUST_LOCATION_GET, params, headers, 22);
            return DataParserKt.parseTrustLocationResponse(response.optJSONObject("data"));
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 判断名字是否合法
     */
    public void verifyAccessoryName(String name) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Returns normally when the name is accepted; two ApiException kinds are rethrown as
        // name-specific exceptions and any other is rethrown unchanged.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_name", name);
        try {
            requestManager.request(FindService.Command2.ACCESSORY_VERIFY_NAME, params, headers, 6);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        } catch (FindService.ApiException e) {
            if (e.isFrozen()) {
                throw new FindService.NameInvalidException();
            }
            if (e.isServiceBusy()) {
                throw new FindService.NameTooLongException();
            }
            throw e;
        }
    }

    /**
     * 获取 maskinfo
     */
    public MaskInfo getMaskInfo(String tagType, String tagId) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        // A null tag type is sent as "did"; the value is sent as given.
        if (tagType == null) {
            params.put("cloudsp_attrType", "did");
        } else {
            params.put("cloudsp_attrType", tagType);
        }
        params.put("cloudsp_attrValue", tagId);
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.ACCESSORY_MASK_INFO, params, headers, 22);
            return DataParserKt.parseMaskInfo(response.optJSONObject("data"));
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        } catch (FindService.ApiException e) {
            // Same first two mappings as verifyAccessoryName, followed by two more; an unmatched
            // ApiException is rethrown.
            if (e.isFrozen()) {
                throw new FindService.NameInvalidException();
            }
            if (e.isServiceBusy()) {
                throw new FindService.NameTooLongException();
            }
            if (e.isAccountInvalid()) {
                throw new FindService.FindNotOpenException();
            }
            if (e.isTokenExpired()) {
                throw new FindService.DeviceNotFoundException();
            }
            throw e;
        }
    }

    /**
     * 设置设备阶段 （通知服务器当前的阶段）
     */
    public void setAccessoryStage(String targetFid, int targetStage) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Tells the server the accessory's current stage as a decimal number; the reply is not
        // read.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetFid", targetFid);
        params.put("cloudsp_stage", String.valueOf(targetStage));
        try {
            requestManager.request(FindService.Command2.ACCESSORY_SET_UP, params, headers, 6);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    public void updateAccessoryFoundNotify(String targetFid, boolean isFoundNotify) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // true is sent as "1" and false as "0". The code inside data is only logged when non-zero,
        // and a reply without data becomes IllegalStateException.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetFid", targetFid);
        params.put("cloudsp_foundNotify", Integer.toString(isFoundNotify ? 1 : 0));
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.ACCESSORY_FOUND_NOTIFY, params, headers, 22);
            response = response.getJSONObject("data");
            if (response.optInt("code") != 0) {
                Logger.error("updateAccessoryFoundNotify error ");
            }
        } catch (CloudAuthClient.AuthException | JSONException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * Returns true only when the reply code is 0; a missing code counts as -1. It uses the same
     * command as reportIdentified, and any exception from the request is logged and gives false.
     */
    public boolean uploadLyraDidInfo(Context ctx, String lyraDid, String modelName) {
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_deviceLyraDid", lyraDid);
        params.put("cloudsp_deviceName", modelName);
        try {
            return requestManager.request(FindService.Command2.REPORT_IDENTIFIED, params, headers, 22).optInt("code", -1) == 0;
        } catch (Exception e) {
            Logger.error("reportLyraDeviceInfo happen exception", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取设备详情
     */
    public List<FDeviceEntity> getDeviceInfo(FDevice device, String scene) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Asks for details of one device in a scene; the whole reply is turned back into text for
        // the parser.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_scene", scene);
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_targetFid", device.getFid());
        params.put("cloudsp_targetUserId", device.getUserId());
        params.put("cloudsp_targetDeviceType", device.getDeviceType());
        try {
            Logger.info("get device detail info");
            return DataParserKt.parseDeviceDetailResponse(requestManager.request(FindService.Command2.GET_DEVICE_INFO, params, headers, 22).toString());
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 获取设备列表
     */
    public DeviceListResult getDeviceList(String nextToken, String scene) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The own fid is sent under cloudsp_did; the page token is added only when non-empty, so
        // the first page omits it. data is handed to the parser as text.
        Logger.error("getDeviceList nextToken " + nextToken);
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_did", DeviceFidManager.getFid(context));
        params.put("cloudsp_scene", scene);
        if (!TextUtils.isEmpty(nextToken)) {
            params.put("cloudsp_token", nextToken);
        }
        try {
            return DataParserKt.parseDeviceListResponse(requestManager.request(FindService.Command2.GET_DEVICE_LIST, params, headers, 22).optString("data"));
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 获取设备在线历史位置
     */
    public HistoryLocationResult getOnlineHistoryLocation(String fid, String userId, String token) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, CloudAuthClient.AuthException, JSONException {
        // A null token is sent as "". data, locationList and each entry's clientUpdateTime and
        // gpsInfoTransformed are required, and their JSONException propagates. GPS entries are
        // keyed by coordinateType, so a later entry with the same type replaces the earlier one,
        // and missing numbers become NaN through optDouble.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetUserId", userId);
        params.put("cloudsp_targetFid", fid);
        params.put("cloudsp_token", token == null ? "" : token);
        Logger.verbose("getDeviceOnLineHistoryLocation");
        JSONObject response = requestManager.request(FindService.Command2.GET_HISTORY_ONLINE_LOCATION, params, headers, 6);
        HistoryLocationResult result = new HistoryLocationResult();
        JSONObject data = response.getJSONObject("data");
        JSONArray locationList = data.getJSONArray("locationList");
        result.historyLocationRequestInfoList = new ArrayList<>();
        result.hasMore = data.optBoolean("hasMore");
        result.nextToken = data.optString("nextToken");
        result.geoLocationProvider = data.optString("geoLocationProvider");
        result.geoLocationURL = data.optString("geoLocationURL");
        result.deleteHistoryTime = data.optLong("deleteHistoryTime");
        for (int i = 0, len = locationList.length(); i < len; i++) {
            JSONObject location = locationList.getJSONObject(i);
            HistoryLocationRequestInfo info = new HistoryLocationRequestInfo();
            result.historyLocationRequestInfoList.add(info);
            info.clientUpdateTime = location.getLong("clientUpdateTime");
            info.gpsInfoMap = new HashMap<>();
            JSONArray gpsInfoList = location.getJSONArray("gpsInfoTransformed");
            for (int j = 0, gpsLen = gpsInfoList.length(); j < gpsLen; j++) {
                JSONObject gpsInfo = gpsInfoList.getJSONObject(j);
                HistoryLocationRequestInfo.GpsInfoTransformedDTO dto = new HistoryLocationRequestInfo.GpsInfoTransformedDTO();
                dto.sourceType = gpsInfo.optString("sourceType");
                dto.latitude = gpsInfo.optDouble("latitude");
                dto.inChinaMainLand = gpsInfo.optBoolean("inChinaMainLand");
                dto.accuracy = gpsInfo.optDouble("accuracy");
                dto.coordinateType = gpsInfo.optString("coordinateType");
                dto.longitude = gpsInfo.optDouble("longitude");
                dto.area = gpsInfo.optString("area");
                info.gpsInfoMap.put(dto.coordinateType, dto);
            }
        }
        return result;
    }

    /**
     * 删除设备在线历史位置
     */
    public void deleteOnlineHistoryLocation(String fid, String uid) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, CloudAuthClient.AuthException, JSONException {
        // Deletes the history for the given device and user; the reply is only logged.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_targetUserId", uid);
        params.put("cloudsp_targetFid", fid);
        Logger.verbose("getDeviceOnLineHistoryLocation");
        Logger.verbose(requestManager.request(FindService.Command2.DELETE_HISTORY_ONLINE_LOCATION, params, headers, 22));
    }

    /**
     * 获取配件是否开启查找，无 data 时返回 null
     */
    public Boolean isFindEnabled(String userId, String deviceType) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // Gives three outcomes: null when the reply has no data, false when data lacks findEnable,
        // otherwise its value. The keys are sent without the cloudsp_ prefix.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        putApkVersionHeaders(context, headers);
        params.put("userId", userId);
        params.put("deviceType", deviceType);
        try {
            JSONObject data = requestManager.request(FindService.Command2.GET_ACCESSORY_PRODUCT_POLICY, params, headers, 6).optJSONObject("data");
            Boolean findEnable;
            if (data != null) {
                // getBoolean accepts a boolean or the strings "true"/"false" in any case; other
                // values throw JSONException, which is rethrown as RuntimeException.
                if (data.has("findEnable")) {
                    findEnable = data.getBoolean("findEnable");
                } else {
                    findEnable = Boolean.FALSE;
                }
            } else {
                findEnable = null;
            }
            Logger.debug("findEnable: " + findEnable);
            return findEnable;
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置苹果设备分离提醒
     */
    public AppleDeviceNotifyInfo notifyAppleDeviceSeparate(String appleFid, boolean featureStatus) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The feature flag is sent as "1" or "0"; a reply without data raises ResponseException
        // naming the fid.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_appleFid", appleFid);
        params.put("cloudsp_featureStatus", featureStatus ? "1" : "0");
        try {
            JSONObject data = requestManager.request(FindService.Command2.APPLE_DEVICE_SEPARATE_NOTIFY, params, headers, 22).optJSONObject("data");
            if (data == null) {
                throw new FindService.ResponseException("Missing 'data' in response for appleFid=" + appleFid);
            }
            return AppleDeviceNotifyInfo.fromJson(data);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Unexpected AccountException for appleFid=" + appleFid, e);
        }
    }

    /**
     * 获取坐标点的地址信息
     */
    public List<HistoryLocationInfo> getLocationAddresses(List<HistoryLocationInfo> addresses)
            throws InterruptedException,
            FindService.ResponseException,
            FindService.HttpException,
            FindService.RequestException,
            CloudAuthClient.MissingCredentialException,
            FindService.ApiException,
            IOException,
            ServiceClient.ServiceException,
            CloudAuthClient.AuthException,
            JSONException {
        // Sends all points in one request, indexes the returned addresses by longitude text
        // followed by latitude text, writes address and component back into the same objects and
        // returns the input list.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONArray body = new JSONArray();
        addresses.forEach(
                historyLocationInfo -> {
                    CloudApi.appendHistoryLocation(body, historyLocationInfo);
                });
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_locationList", body.toString());
        Logger.verbose("getDeviceOnLineHistoryLocation");
        JSONObject response =
                this.requestManager.request(
                        FindService.Command2.GET_ADDRESS_LIST, params, headers, 6);
        JSONArray addressList =
                response.getJSONObject("data").getJSONArray("addressList");
        // 以经度+纬度为键
        Map<String, Pair<String, String>> map = new HashMap<>();
        for (int i = 0, len = addressList.length(); i < len; i++) {
            // Each item must be an object with the four string fields; a non-object raises
            // ClassCastException and a missing field JSONException. A later item with the same key
            // replaces an earlier one.
            JSONObject item = (JSONObject) addressList.get(i);
            String longitude = item.getString("longitude");
            String latitude = item.getString("latitude");
            String address = item.getString("address");
            String addressComponent = item.getString("addressComponent");
            String key = longitude + latitude;
            map.put(key, new Pair<>(address, addressComponent));
        }
        addresses.forEach(
                location -> {
                    applyAddressCache(map, location);
                });
        return addresses;
    }

    public Map<String, List<String>> getAddressMap(Collection<NearDeviceInfo> addresses) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, CloudAuthClient.AuthException, JSONException {
        // Returns the key map itself with two-element lists [address, addressComponent] instead of
        // writing into the inputs; callers build the same longitude-plus-latitude text to look a
        // point up.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONArray body = new JSONArray();
        addresses.forEach(item -> {
            appendOnlineLocation(body, item);
        });
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_locationList", body.toString());
        Logger.verbose("getDeviceOnLineHistoryLocation");
        JSONObject response = requestManager.request(FindService.Command2.GET_ADDRESS_LIST, params, headers, 6);
        JSONArray addressList = response.getJSONObject("data").getJSONArray("addressList");
        // 以经度+纬度为键
        Map<String, List<String>> map = new HashMap<>();
        for (int i = 0, len = addressList.length(); i < len; i++) {
            JSONObject item = (JSONObject) addressList.get(i);
            String longitude = item.getString("longitude");
            String latitude = item.getString("latitude");
            String key = longitude + latitude;
            List<String> strings = Arrays.asList(item.getString("address"), item.getString("addressComponent"));
            map.put(key, strings);
        }
        return map;
    }

    /**
     * 获取位置的地址信息
     */
    public List<String> getAddressByLocation(LocationResult result) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, CloudAuthClient.AuthException, JSONException {
        // Single point; only the first returned entry is used, and an empty addressList makes
        // get(0) throw JSONException.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONArray body = new JSONArray();
        JSONObject info = new JSONObject();
        try {
            info.put("longitude", result.lng);
            info.put("latitude", result.lat);
            info.put("coordinateType", result.coordinate);
            info.put("accuracy", result.accuracy);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        body.put(info);
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_locationList", body.toString());
        Logger.verbose("getDeviceOnLineHistoryLocation");
        JSONObject response =
                this.requestManager.request(
                        FindService.Command2.GET_ADDRESS_LIST, params, headers, 6);
        JSONArray addressList =
                response.getJSONObject("data").getJSONArray("addressList");
        Map<String, List<String>> map = new HashMap<>();
        JSONObject item = (JSONObject) addressList.get(0);
        String address = item.getString("address");
        String addressComponent = item.getString("addressComponent");
        List<String> addressList1 = new ArrayList<>();
        addressList1.add(address);
        addressList1.add(addressComponent);
        return addressList1;
    }

    public List<List<String>> getLocationAddressLists(List<LocationResult> results) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, CloudAuthClient.AuthException, JSONException {
        // Results are returned in the order the server sends them, without key matching, so the
        // pairing with the inputs depends on the server keeping their order.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONArray body = new JSONArray();
        results.forEach(item -> {
            appendLocationResult(body, item);
        });
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_locationList", body.toString());
        Logger.verbose("getDeviceOnLineHistoryLocation");
        JSONObject response =
                this.requestManager.request(
                        FindService.Command2.GET_ADDRESS_LIST, params, headers, 6);
        JSONArray addressList =
                response.getJSONObject("data").getJSONArray("addressList");
        Map<String, List<String>> map = new HashMap<>();
        List<List<String>> addressLists = new ArrayList<>();
        for (int i = 0, len = addressList.length(); i < len; i++) {
            JSONObject item = (JSONObject) addressList.get(i);
            String address = item.getString("address");
            String addressComponent = item.getString("addressComponent");
            List<String> addressList1 = new ArrayList<>();
            addressList1.add(address);
            addressList1.add(addressComponent);
            addressLists.add(addressList1);
        }
        return addressLists;
    }

    /**
     * Requests the key for the given fid for all services. An ApiException whose body is JSON with
     * code 86012 gives null; any other code or body is rethrown. Undeclared auth, credential and
     * service exceptions become IllegalStateException.
     */
    public TzKey getTzKey(String fidStr, TzUsage tzUsage) throws
            InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, FindService.ApiException, IOException {
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        JSONObject response = null;

        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_fid", fidStr);
        params.put("cloudsp_service", "allService");
        try {
            response = this.requestManager.request(FindService.Command2.KEY, params, headers, 2);
        } catch (CloudAuthClient.AuthException | CloudAuthClient.MissingCredentialException | ServiceClient.ServiceException e) {
            // Should not be possible
            throw new IllegalStateException("Should never happen", e);
        } catch (FindService.ApiException e) {
            XHttpClient.HttpResponse apiExceptionResponse = e.response;
            if (apiExceptionResponse != null) {
                Object content = apiExceptionResponse.content;
                if (content instanceof JSONObject) {
                    JSONObject object = (JSONObject) content;
                    int code = object.optInt("code", -1);

                    switch (code) {
                        case 86012:
                            // 错误码 86012 时返回 null
                            return null;
                        default:
                            throw e;
                    }
                }
            }
            throw e;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            String es = data.getString("k");
            String sign = data.getString("s");
            String find = data.getString("find");
            // For SDK, active is true whatever find says; for FIND, only find "on" gives true,
            // e.g. "off" gives false. k, s and find are all required.
            return new TzKey(es, sign, !TzUsage.FIND.equals(tzUsage) || "on".equals(find));  // 等于on说明已开启
        } catch (JSONException e) {
            // The es data found in server response is bad.
            throw new FindService.ResponseException("Bad key data. ", response);
        }
    }

    /**
     * Pulls the product policy, derives every NativePolicy field with defaults and saves it. data,
     * refreshPolicy and aboutFindLink are required, and any missing or malformed required value
     * raises IllegalStateException without the original cause.
     */
    public void refreshProductPolicy() throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("needDefault", "true");

        try {
            JSONObject response = requestManager.request(FindService.Command2.GET_ACCESSORY_PRODUCT_POLICY, params, headers, 22);
            JSONObject data = response.getJSONObject("data");
            JSONObject refreshPolicy = data.getJSONObject("refreshPolicy");
            JSONObject tagPolicy = refreshPolicy.optJSONObject("tagPolicy");
            String aboutFindLink = data.getString("aboutFindLink");
            // aboutFindLink holds JSON text that is parsed again to read three link strings; a
            // missing key gives "".
            JSONObject aboutFindLinkObject = new JSONObject(aboutFindLink);
            String deviceLostTip = aboutFindLinkObject.optString("device_lost_tip");
            String assistOthers = aboutFindLinkObject.optString("assist_others");
            String findFaqs = aboutFindLinkObject.optString("find_faqs");
            String locationProvider = data.optString("locationProvider", "autonavi");
            String legacyEarphoneModelNames = "[]";
            JSONObject trackingPolicy = new JSONObject();
            JSONObject accessoryPolicy = data.optJSONObject("accessoryPolicy");
            // The default of 300000 ms (5 minutes) applies when accessoryPolicy or the key is
            // absent.
            long separateNotifyThresholdMs = 300000L;
            if (accessoryPolicy != null) {
                // optString gives "" when the key is absent, replacing the "[]" default.
                legacyEarphoneModelNames = accessoryPolicy.optString("legacyEarphoneModelNames");
                // A missing trackingPolicy keeps the empty object, so its defaults apply below.
                if (accessoryPolicy.optJSONObject("trackingPolicy") != null) {
                    trackingPolicy = accessoryPolicy.optJSONObject("trackingPolicy");
                }
                separateNotifyThresholdMs = accessoryPolicy.optLong("separateNotifyThresholdMs", separateNotifyThresholdMs); //独立通知包的发送间隔ms
            }
            // 定位通知包次数
            JSONObject locationPolicy = data.optJSONObject("locationPolicy");
            // When locationPolicy exists both locationCount and locationInterval are required;
            // when it is absent the defaults 1 and 15000 ms apply.
            int locationCount = locationPolicy == null ? 1 : locationPolicy.getInt("locationCount");
            long locationInterval = locationPolicy == null ? 15000L : locationPolicy.getLong("locationInterval");
            // 定位距离阈值
            int locationDistanceThresholdMeter = data.optInt("locationDistanceThresholdMeter", 200);
            //签名策略
            JSONObject appSignaturePolicy = data.optJSONObject("appSignaturePolicy");
            // The signature policy is passed on as its JSON text, or null when absent.
            String signPolicy = appSignaturePolicy == null ? null : appSignaturePolicy.toString();

            //离线查找参数
            JSONObject offlineFindHelperPolicy = data.optJSONObject("offlineFindHelperPolicy");
            // Each offline-helper value defaults on its own: a missing object or key gives 1800000
            // ms upload interval, 600000 ms window, 10 locations, 600000 ms per-eid interval and
            // threshold 5.
            long offlineFindBatchUploadInterval = offlineFindHelperPolicy != null ?
                    offlineFindHelperPolicy.optLong("batchUploadInterval", 1800000L) : 1800000L;
            long offlineFindLocationTimeWindow = offlineFindHelperPolicy != null ?
                    offlineFindHelperPolicy.optLong("locationTimeWindow", 600000L) : 600000L;
            int offlineFindMaxLocationCountInTimeWindow = offlineFindHelperPolicy != null ?
                    offlineFindHelperPolicy.optInt("maxLocationCountInTimeWindow", 10) : 10;
            int offlineFindMinAssistIntervalPerEid = offlineFindHelperPolicy != null ?
                    offlineFindHelperPolicy.optInt("minAssistIntervalPerEid", 600000) : 600000;
            int offlineFindLowBatteryThreshold = offlineFindHelperPolicy != null ?
                    offlineFindHelperPolicy.optInt("lowBatteryThreshold", 5) : 5;

            JSONObject watchSeekerPolicy = data.optJSONObject("seekerOfflineFindPolicy");
            // A missing seeker policy or key gives a maximum accuracy of 100.
            int watchSeekerOfflineFindMaxAccuracy = watchSeekerPolicy != null ?
                    watchSeekerPolicy.optInt("maxAccuracy", 100) : 100;

            // Arguments are positional and must follow the NativePolicy constructor order exactly;
            // many neighbours share int or long types, so a swap would still compile.
            NativePolicy nativePolicy = new NativePolicy(
                    refreshPolicy.optLong("refreshPolicy", 0L),
                    refreshPolicy.optInt("detailRefreshTime", 0),
                    refreshPolicy.optInt("locatingRefreshTime", 10),
                    locationProvider,
                    locationDistanceThresholdMeter,
                    refreshPolicy.optInt("baseReportTime", 0),
                    refreshPolicy.optInt("noiseTimeout", 0),
                    refreshPolicy.optInt("noiseDuration", 0),
                    refreshPolicy.optInt("lostTimeout", 0),
                    refreshPolicy.optInt("wipeTimeout", 0),
                    refreshPolicy.optInt("smsLocateTimeout", 0),
                    tagPolicy != null ? tagPolicy.optInt("nameLengthLimit", 20) : 20,
                    tagPolicy != null && tagPolicy.optBoolean("enabled", false),
                    deviceLostTip,
                    assistOthers,
                    findFaqs,
                    legacyEarphoneModelNames,
                    refreshPolicy.optLong("lowLatencyScanDuration", 10000L), // 低延时扫描持续时长 毫秒 10秒
                    locationCount,
                    locationInterval,
                    signPolicy,
                    trackingPolicy.optInt("trackingNoticeSecs", 21600), //发送追踪通知的间隔
                    trackingPolicy.optInt("locationVisibleCount", 50), // 最近几条位置可见
                    trackingPolicy.optInt("locationVisibleSecs", 86400), // 多少秒以前的位置可见
                    trackingPolicy.optInt("newLocationDistance", 200), //判断为新位置的距离（米）
                    tagPolicy == null || tagPolicy.optBoolean("uwbEnabled", true),
                    offlineFindBatchUploadInterval,
                    offlineFindLocationTimeWindow,
                    offlineFindMaxLocationCountInTimeWindow,
                    offlineFindMinAssistIntervalPerEid,
                    offlineFindLowBatteryThreshold,
                    watchSeekerOfflineFindMaxAccuracy,
                    separateNotifyThresholdMs
            );
            // Device-protected storage can be read before the user first unlocks after boot, so
            // the saved policy is available in that state too.
            nativePolicy.save(context.createDeviceProtectedStorageContext());

        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        } catch (JSONException e) {
            throw new IllegalStateException("json happen exception");
        }
    }

    /**
     * 上报苹果设备信息
     */
    public void reportAppleDevice(AppleDeviceReportRequest request) throws FindService.RequestException, FindService.HttpException, FindService.ResponseException, InterruptedException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The trusted id is added only when present, the device type comes from the tablet build
        // flag, and the three booleans are sent as "on"/"off" or "true"/"false". An AuthException
        // is logged and rethrown as IllegalStateException.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        String lyraId = DeviceChannel.getTrustedDeviceId(context);
        if (!TextUtils.isEmpty(lyraId)) {
            params.put("cloudsp_deviceLyraDid", lyraId);
        }
        params.put("cloudsp_deviceType", miui.os.Build.IS_MIPAD ? "pad" : "phone");
        params.put("cloudsp_separateDeviceLyraDid", request.getSeparateDeviceLyraDid());
        params.put("cloudsp_gpsInfo", request.getGpsInfo());
        params.put("cloudsp_miBtState", request.isBluetoothState() ? "on" : "off");
        params.put("cloudsp_aclState", request.isAclState() ? "true" : "false");
        params.put("cloudsp_bonded", request.isBonded() ? "true" : "false");
        try {
            JSONObject response = requestManager.request(FindService.Command2.APPLE_DEVICE_REPORT_INFO, params, headers, 22);
        } catch (CloudAuthClient.AuthException e) {
            Logger.error("should not happen " + e);
            throw new IllegalStateException("Unexpected AccountException", e);
        }
    }

    /**
     * 解密第三方 key
     */
    public DecryptThirdKeyResult decryptThirdKey(String did, String iv, String encryptedThirdKey) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException, JSONException, CryptoException, CipherException {
        // The did argument is sent as tPublicKey together with the iv and encrypted key; the reply
        // is logged and interpreted by ServerDataParser.
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_userId", AccountHelper.getAccountName(context));
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_tPublicKey", did);
        params.put("cloudsp_iv", iv);
        params.put("cloudsp_encryptedThirdKey", encryptedThirdKey);
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.ACCESSORY_THIRD_KEY_DECRYPT, params, headers, 22);
            Logger.error("decryptThirdKey ---" + response);
        } catch (CloudAuthClient.AuthException e) {
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
        return ServerDataParser.parseDecryptThirdKey(response);
    }

    /**
     * 获取 channel
     */
    public JSONObject getChannel() throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, ServiceClient.ServiceException {
        // The region comes from RegionConfig; data is returned as is, and a missing data object
        // becomes ResponseException.
        checkNotMainThread();
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_fid", DeviceFidManager.getFid(context));
        params.put("cloudsp_region", RegionConfig.getRegion());
        JSONObject response = null;
        try {
            Logger.info("start getChannel" + " ---------- ");
            response = this.requestManager.request(FindService.Command2.GET_CHANNEL, params, headers, 18);
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            return response.getJSONObject("data");
        } catch (JSONException e) {
            // The channel data found in server response is bad.
            throw new FindService.ResponseException("Bad channel data. ", response);
        }
    }

    /**
     * 获取 sessionKey
     */
    public void getSessionKey() {
        // Reads the bound client before the thread check, so a missing client fails first with
        // NullPointerException. On code 0 the key hex, expiry and update time go into static
        // SessionKeyUtil fields and are then saved; any other code is only logged. Every exception
        // becomes IllegalStateException.
        Client client = WatchSeekerBusiness.getInstance().bindClient;
        checkNotMainThread();
        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();
        params.put("cloudsp_miWatchLyraDid", client.lyraId);
        params.put("cloudsp_miWatchSessionKeySeq", Long.toString(SessionKeyUtil.sessionSqe));
        JSONObject response;
        try {
            response = requestManager.request(FindService.Command2.GET_SEEKER_SESSION_KEY, params, headers, 22);
            int code = response.optInt("code", -1);
            if (code == 0) {
                JSONObject data = response.optJSONObject("data");
                SessionKeyUtil.sessionKeyHex = data.optString("sessionKeyHex");
                // The value read is multiplied by 1000; when absent the default Integer.MAX_VALUE
                // is used, giving 2147483647000.
                SessionKeyUtil.expireIntervalMillis = data.optLong("expireAtInMillis", Integer.MAX_VALUE) * 1000;
                SessionKeyUtil.sessionUpdateTime = System.currentTimeMillis();
                SessionKeyUtil.save();
                Logger.verbose("getSessionKey:" + "SessionKeyUtil refresh success! " + SessionKeyUtil.string());
            } else {
                Logger.verbose("getSessionKey:" + "SessionKeyUtil refresh error!" + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Should not happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 注册设备, 返回 Credentials
     */
    public Credentials registerDevice() throws CloudAuthClient.AuthException, InterruptedException, FindService.RequestException, FindService.HttpException, FindService.ResponseException, FindService.ApiException, IOException {

        // Sends the device identity and parses fid, findHost and fpriv from data into Credentials.
        // Missing fields and a key that cannot be parsed both become ResponseException, and
        // undeclared credential and service exceptions become IllegalStateException.
        checkNotMainThread();

        // Get the device id source.
        final DeviceIdSource deviceIdSource = DeviceIdSource.get(this.context);

        HashMap<String, String> params = createParams();
        HashMap<String, List<String>> headers = buildHeaders();

        params.put("cloudsp_devId", deviceIdSource.devId);
        params.put("cloudsp_devType", deviceIdSource.devType.getName());
        params.put("cloudsp_model", deviceIdSource.model);
        params.put("cloudsp_keystoreType", deviceIdSource.keystoreType.getName());
        params.put("cloudsp_sn", deviceIdSource.sn);
        params.put("cloudsp_mac", deviceIdSource.mac);
        params.put("cloudsp_imei", deviceIdSource.imei);

        JSONObject response = null;
        try {
            response = this.requestManager.request(FindService.Command2.REGISTER, params, headers, 4);
        } catch (CloudAuthClient.MissingCredentialException e) {
            // Should not be possible
            throw new IllegalStateException("Should never happen", e);
        } catch (ServiceClient.ServiceException e) {
            throw new IllegalStateException("Should never happen", e);
        }

        String fid;
        String findHost;
        String privateCredential;
        String serverUrl;
        try {
            JSONObject data = response.getJSONObject("data");
            fid = data.getString("fid");
            findHost = data.getString("findHost");
            privateCredential = data.getString("fpriv");
            serverUrl = this.requestManager.getServerUrl();
        } catch (JSONException e) {
            // The credential data found in server response is bad.
            throw new FindService.ResponseException("Bad credential data. ", response);
        }

        // The key text is parsed with the literal "EC", the same value as
        // Credentials.KEY_ALGORITHM; a null result means it could not be parsed.
        PrivateKey privateKey = SignatureVerifier.parsePrivateKey(privateCredential, "EC");
        if (privateKey == null) {
            // The private credential is invalid.
            throw new FindService.ResponseException("Bad private key supplied. ", response);
        }

        Credentials c = new Credentials();
        c.key = privateKey;
        c.fid = fid;
        c.findHost = findHost;
        // fpriv is filled with the "fpriv" field of the response.
        c.fpriv = privateCredential;
        return c;
    }

    /**
     * Runs the main-thread check, then hands release to the request manager.
     */
    public void release() {
        checkNotMainThread();
        this.requestManager.release();
    }
}
