/*
 * Wraps each server API of the device-finding service as one blocking method. Each call collects
 * device fields from XDeviceInfo into a fresh argument map and builds headers holding the first UI
 * locale and an English-formatted current date. It hands both, with an API id and a flag word, to
 * the IRequestManager, then reads the "data" object of the JSON reply. Instances come from obtain,
 * which builds the request manager from a credential provider, and are ended with release; every
 * request method first refuses the main thread. Parse failures become BadResponseException
 * carrying the reply, and checked exceptions an API should not raise are rethrown as
 * IllegalStateException. Some calls keep SpStorage in step with the server through
 * "device_open_fcsn" and "root_key".
 */
package com.xiaomi.finddevice.v2.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import crypto4.CryptoException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.MTService.MTServiceNotAvailableException;
import com.xiaomi.finddevice.common.util.KeyTool;
import com.xiaomi.finddevice.common.util.TZIdUtil;
import crypto2.ThreadGuard;
import app.device.common.RegionConfig;
import finddevice.HttpClientHolder;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatus;
import com.xiaomi.finddevice.v2.FindDeviceStatusFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusWithLockMessage;
import com.xiaomi.finddevice.v2.IDeviceCredentialProvider;
import com.xiaomi.finddevice.v2.SpStorage;
import com.xiaomi.finddevice.v2.command.CommandListPayload;
import com.xiaomi.finddevice.v2.data.CloudControlConfig;
import com.xiaomi.finddevice.v2.data.DeviceFcsnInfo;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfos;
import com.xiaomi.finddevice.v2.net.IRequestManager.BadResponseException;
import com.xiaomi.finddevice.v2.net.IRequestManager.OperationFailedException;
import com.xiaomi.finddevice.v2.net.IRequestManager.RequestException;
import com.xiaomi.finddevice.v2.net.IRequestManager.RequestPrepareException;
import com.xiaomi.finddevice.v2.net.SecurityManager.AccountException;
import com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;
import com.xiaomi.finddevice.v2.utils.AppKeyUtils;

import java.io.IOException;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.LockMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务协议。
 *
 * 通过 {@link IRequestManager} 实现 Find Device 服务相关的上下行 API。通过
 * {@link #obtain(Context, IDeviceCredentialProvider)} 创建，使用 {@link #release()} 释放资源。
 */
public class ServerProtocol {

    /**
     * TZKey 的用途。
     *
     * - {@link #SDK}：返回的 TZKey 总是可用。
     * - {@link #FIND}：返回的 TZKey 是否可用取决于服务端返回的 find 字段。
     */
    public enum TZKeyUsage {
        /**
         * Usage for which key() marks the result active whatever value the server sends in its
         * find field.
         */
        SDK,
        /**
         * Usage for which key() marks the result active only when the server's find field equals
         * "on" exactly; "ON", "off" or any other text give false.
         */
        FIND;
    }

    /**
     * 服务端分配的凭证信息。
     */
    public static class CredentialInfo {
        /**
         * Server-assigned id, read from the data.fid string of the register reply.
         */
        public String fid;
        /**
         * EC private key parsed from the hex string in data.fpriv; register throws rather than
         * leave this null.
         */
        public PrivateKey fpriv;
        /**
         * Taken from the data.findHost string of the register reply.
         */
        public String host;
        /**
         * Not part of the reply: copied from the request manager's user id once the register
         * request has returned.
         */
        public String ownUserId;
    }

    /**
     * {@link #key(String, TZKeyUsage)} 方法的返回值类型。
     * 对应服务端返回的 data 部分的数据。
     */
    public static class TZKey {
        /**
         * Raw text of the reply's data.k field, stored exactly as the server sent it with no
         * decoding.
         */
        public final String es;
        /**
         * Raw text of the reply's data.s field, stored as sent.
         */
        public final String sign;
        /**
         * TZKey 是否可用。用途为 {@link TZKeyUsage#FIND} 时，仅当服务端返回的 find 为 "on" 时为 true。
         */
        public final boolean active;

        public TZKey(String es, String sign, boolean active) {
            this.es = es;
            this.sign = sign;
            this.active = active;
        }

        @Override
        public String toString() {
            // Prints es and sign in full, so logging a TZKey writes both values into the log.
            return "TZKey{" +
                    "es='" + es + '\'' +
                    ", sign='" + sign + '\'' +
                    ", active=" + active +
                    '}';
        }
    }


    /**
     * 向服务器注册获取所需的凭证信息。
     *
     * @return 成功时返回包含服务端分配的凭证信息的 {@link CredentialInfo} 对象。
     * @throws AccountException             获取设备的帐号信息失败。
     * @throws RequestPrepareException      构造设备请求失败。
     * @throws RequestException             请求服务失败，如网络异常。
     * @throws BadResponseException         服务返回数据异常。
     * @throws OperationFailedException     服务返回状态码指示出现了逻辑错误。
     * @throws InterruptedException         方法被中断。
     * @throws IOException                  IO 错误。
     */
    @WorkerThread
    public CredentialInfo register() throws AccountException, InterruptedException,
            IRequestManager.RequestPrepareException, IRequestManager.RequestException,
            IRequestManager.BadResponseException, IRequestManager.OperationFailedException, IOException {
        // Runs before XDeviceInfo.syncGet, so a main-thread call fails before any device data is
        // read or any request is sent.
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();

        // Seven identity fields describe the device for registration; bind sends the same seven
        // again, plus locale and TZID.
        args.put("cloudsp_devId", device.deviceId);
        args.put("cloudsp_devType", device.type.getDesc());
        args.put("cloudsp_model", device.model);
        args.put("cloudsp_keystoreType", device.keyStoreType.getDesc());
        args.put("cloudsp_sn", device.SN);
        args.put("cloudsp_mac", device.MAC);
        args.put("cloudsp_imei", device.IMEI);
        JSONObject response;
        try {
            // Flag word 4 sets neither FLAG_USERID (0x2) nor FLAG_LASTSTATUS (0x10).
            // AccountException passes to the caller. The credential and telephony-service
            // exceptions are not declared by this method, so they are wrapped as
            // IllegalStateException.
            response = mRequestManager.request(IRequestManager.API.REGISTER, args, headers, 4);
        } catch (NullDeviceCredentialException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        } catch (MTService.MTServiceNotAvailableException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        }

        {
            final String fid, host, fpriv, uid;
            try {
                // fid, findHost and fpriv must all be present in data; any missing one raises
                // JSONException, which becomes BadResponseException with the whole reply attached.
                JSONObject data = response.getJSONObject("data");
                fid = data.getString("fid");
                host = data.getString("findHost");
                fpriv = data.getString("fpriv");
                // Sits inside the JSON try block but reads no JSON; it takes the user id the
                // request manager holds after the request.
                uid = mRequestManager.getRequestUserId();
            } catch (JSONException e) {
                throw new IRequestManager.BadResponseException("Bad credential data. ", response);
            }
            // Parses the hex text as an EC key; a null result means the text did not form a usable
            // key and is reported as a bad response.
            PrivateKey privateKey = KeyTool.hexToPrivateKey(fpriv, "EC");
            if (privateKey == null) {
                throw new IRequestManager.BadResponseException("Bad private key supplied. ", response);
            }

            // The result is built only after every field has been read and the key parsed, so
            // callers never receive a half-filled CredentialInfo.
            CredentialInfo credentialInfo = new CredentialInfo();
            credentialInfo.fpriv = privateKey;
            credentialInfo.fid = fid;
            credentialInfo.host = host;
            credentialInfo.ownUserId = uid;
            return credentialInfo;
        }
    }

    /**
     * 拉取 TZID 对应的 ES。
     *
     * @param tzid 要拉取的 TZID。
     * @param usage 构造 TZKey 的目的，详见 {@link TZKeyUsage}。
     * @return 返回包含 TZID 对应 ES、签名等信息的 {@link TZKey} 对象；服务端返回错误码 86012 时返回 null。
     * @throws IOException                  IO 错误。
     * @throws IRequestManager.RequestException             请求服务失败，如网络异常。
     * @throws IRequestManager.RequestPrepareException      构造设备请求失败。
     * @throws IRequestManager.BadResponseException         服务返回数据异常。
     * @throws IRequestManager.OperationFailedException     服务返回状态码指示出现了逻辑错误。
     * @throws InterruptedException         方法被中断。
     */
    @WorkerThread
    @Nullable
    public TZKey key(String tzid, TZKeyUsage usage) throws InterruptedException, IRequestManager.BadResponseException,
            IRequestManager.RequestException, IRequestManager.RequestPrepareException,
            IRequestManager.OperationFailedException, IOException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();

        args.put("cloudsp_devId", device.deviceId);
        // The caller's tzid goes in cloudsp_fid, while the device's own id is sent separately in
        // cloudsp_devId.
        args.put("cloudsp_fid", tzid);
        args.put("cloudsp_service", "allService");
        JSONObject response;
        try {
            // Flag word 2 equals FLAG_USERID alone. The three exceptions this method does not
            // declare are wrapped unchecked, while OperationFailedException is inspected below.
            response = mRequestManager.request(IRequestManager.API.KEY, args, headers, 2);
        } catch (AccountException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        } catch (NullDeviceCredentialException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        } catch (MTService.MTServiceNotAvailableException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        } catch (IRequestManager.OperationFailedException e) {
            // Only a failure whose response content is a JSONObject is inspected; instanceof also
            // rejects null, so the earlier null checks matter only for e.response itself.
            if (e.response != null && e.response.content != null
                    && e.response.content instanceof JSONObject) {
                JSONObject content = (JSONObject) e.response.content;
                // optInt yields -1 when "code" is missing or not numeric, so such a reply falls
                // through and rethrows the original failure.
                int code = content.optInt("code", -1);
                if (code == 86012) {
                    // 返回 null，调用者可以据此判断出这一错误码。
                    return null;
                }
            }
            // Rethrows the same exception object, so the caller still sees the server's response
            // inside it.
            throw e;
        }

        {
            final String esEncoded, s, find;
            try {
                JSONObject data = response.getJSONObject("data");
                // k, s and find are all required even for SDK usage; a reply without find fails
                // with BadResponseException although SDK ignores its value.
                esEncoded = data.getString("k");
                s = data.getString("s");
                find = data.getString("find");
            } catch (JSONException e) {
                throw new IRequestManager.BadResponseException("Bad key data. ", response);
            }
            // Examples: SDK with find "off" gives active true; FIND with "off" gives false; FIND
            // with "on" gives true. A null usage also gives true, because FIND.equals(null) is
            // false.
            return new TZKey(esEncoded, s, !TZKeyUsage.FIND.equals(usage) || "on".equals(find));
        }
    }

    /**
     * 绑定本机。
     *
     * @param commandSeqs 指示服务端未删除的 finddevice 子系统指令序列号，不需要时传 null 值。
     * @return 服务端返回的设备状态 {@link FindDeviceStatus}。
     * @throws AccountException               获取设备的帐号信息失败。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws InterruptedException           方法被中断。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     * @throws IOException                    IO 错误。
     * @throws GetTZIdException               获取本机 TZID 异常。
     */
    @WorkerThread
    @NonNull
    public FindDeviceStatus bind(FindDeviceStatus.CommandSeqs commandSeqs) throws AccountException, InterruptedException,
            NullDeviceCredentialException, IRequestManager.RequestPrepareException,
            IRequestManager.RequestException, IRequestManager.BadResponseException,
            IRequestManager.OperationFailedException, IOException, MTService.MTServiceNotAvailableException,
            TZIdUtil.GetTZIdException {
        // Any failure below, including the TZID lookup, happens before the bind request, so no
        // partial bind is sent.
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        final HashMap<String, String> args = getDefaultArgs();
        final HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        args.put("cloudsp_devType", device.type.getDesc());
        args.put("cloudsp_model", device.model);
        args.put("cloudsp_keystoreType", device.keyStoreType.getDesc());
        args.put("cloudsp_sn", device.SN);
        args.put("cloudsp_mac", device.MAC);
        args.put("cloudsp_imei", device.IMEI);
        // Sends only the language code of the JVM default locale, such as "en". The
        // Accept-Language header instead carries the first resource-configuration locale in full.
        args.put("cloudsp_locale", Locale.getDefault().getLanguage());
        // TZIdUtil.getId may throw GetTZIdException here, before any network traffic.
        args.put("cloudsp_tzid", TZIdUtil.getId());
        // Adds the app version headers; a failed package lookup is only logged and the bind still
        // goes out.
        addVersionCode(mCtx, headers);
        // With null commandSeqs no cloudsp_seq_ arguments are sent at all.
        if (commandSeqs != null) {
            addCmdSeqs(args, commandSeqs);
        }

        // Flag word 20 (0x14) contains FLAG_LASTSTATUS but not FLAG_USERID; every exception from
        // the request passes straight to the caller.
        final JSONObject response = mRequestManager.request(IRequestManager.API.BIND, args, headers, 20);

        try {
            // Device id and response date are read from the request manager after the call. An
            // empty id gives RequestException and a missing date BadResponseException, even though
            // the server accepted the bind.
            JSONObject data = response.getJSONObject("data");
            return FindDeviceStatusFactory.createFromServerJSON(data,
                    ensureDeviceId(mRequestManager.getRequestDeviceId()),
                    ensureResponseDate(mRequestManager.getResposeDate()));
        } catch (FindDeviceStatusFactory.BadStatusJSONException e) {
            // BadStatusJSONException is caught before JSONException so its message is kept in the
            // new exception text.
            throw new IRequestManager.BadResponseException("Bad status data: " + e.getMessage(), response);
        } catch (JSONException e) {
            throw new IRequestManager.BadResponseException("Bad status data. ", response);
        }
    }

    /**
     * 获取设备状态。携带当前设备的锁定提示信息。
     *
     * @param commandSeqs 指示服务端未删除的 finddevice 子系统指令序列号，不需要时传 null 值。
     * @param backgroundCall 是否为后台调用。
     * @return {@link FindDeviceStatusWithLockMessage} 对象，包含设备状态和锁定提示信息。
     * @throws BadResponseException           服务返回数据异常。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws InterruptedException           方法被中断。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     * @throws IOException                    IO 错误。
     */
    @WorkerThread
    @NonNull
    public FindDeviceStatusWithLockMessage statusWithLockMessage(FindDeviceStatus.CommandSeqs commandSeqs, boolean backgroundCall)
            throws NullDeviceCredentialException, IRequestManager.RequestPrepareException,
            IRequestManager.RequestException, IRequestManager.BadResponseException,
            InterruptedException, IRequestManager.OperationFailedException, IOException,
            MTService.MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        // Sent as the text "true" or "false".
        args.put("cloudsp_background", String.valueOf(backgroundCall));

        if (commandSeqs != null) {
            addCmdSeqs(args, commandSeqs);
        }
        addVersionCode(mCtx, headers);

        JSONObject response;
        try {
            // Flag word FLAG_USERID | FLAG_LASTSTATUS equals 0x12, the same 18 the report methods
            // pass as a literal. AccountException is not declared and is wrapped unchecked.
            response = mRequestManager.request(IRequestManager.API.STATUS, args, headers,
                    Constants.FLAG_USERID | Constants.FLAG_LASTSTATUS);
        } catch (AccountException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        }

        try {
            JSONObject data = response.getJSONObject("data");
            // Same parsing as bind. An empty device id or missing response date fails the call
            // even after a successful request.
            FindDeviceStatus fcsnFindDeviceStatus = FindDeviceStatusFactory.createFromServerJSON(data,
                    ensureDeviceId(mRequestManager.getRequestDeviceId()),
                    ensureResponseDate(mRequestManager.getResposeDate()));
            // Every successful status call stores the open timestamp with a synchronous commit. If
            // status parsing fails, nothing is stored, because this line comes after
            // createFromServerJSON.
            SpStorage.get(mCtx).edit().putLong("device_open_fcsn", fcsnFindDeviceStatus.getOpenFcsnTs()).commit();
            JSONObject messageJSON = data.optJSONObject("message");
            LockMessage lockMessage;
            // A missing or non-object "message" yields a LockMessage with both parts null. A
            // message object lacking "content" or "phone" yields empty strings, since optString
            // returns "" for absent keys.
            if (messageJSON == null) {
                lockMessage = new LockMessage(null, null);
            } else {
                lockMessage = new LockMessage(messageJSON.optString("content"), messageJSON.optString("phone"));
            }
            return new FindDeviceStatusWithLockMessage(fcsnFindDeviceStatus, lockMessage);
        } catch (FindDeviceStatusFactory.BadStatusJSONException e) {
            throw new IRequestManager.BadResponseException("Bad status data: " + e.getMessage(), response);
        } catch (JSONException e) {
            throw new IRequestManager.BadResponseException("Bad status data. ", response);
        }
    }

    /**
     * 获取设备状态。
     *
     * @param commandSeqs 指示服务端未删除的 finddevice 子系统指令序列号，不需要时传 null 值。
     * @param backgroundCall 是否为后台调用。
     * @return {@link FindDeviceStatus} 对象，包含设备状态等信息。
     * @throws BadResponseException           服务返回数据异常。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws InterruptedException           方法被中断。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     * @throws IOException                    IO 错误。
     */
    @WorkerThread
    @NonNull
    public FindDeviceStatus status(FindDeviceStatus.CommandSeqs commandSeqs, boolean backgroundCall)
            throws MTService.MTServiceNotAvailableException, InterruptedException, IRequestManager.BadResponseException,
            IRequestManager.RequestException, IRequestManager.RequestPrepareException,
            NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException {
        // Goes through the full status path, so it also writes device_open_fcsn and parses the
        // lock message, which is then dropped.
        return statusWithLockMessage(commandSeqs, backgroundCall).findDeviceStatus;
    }

    /**
     * 获取锁屏提示信息。
     *
     * @throws BadResponseException           服务返回数据异常。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws InterruptedException           方法被中断。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     * @throws IOException                    IO 错误。
     */
    @WorkerThread
    @NonNull
    public FindDeviceKeyguardMsg lockMessage()
            throws MTService.MTServiceNotAvailableException, InterruptedException, IRequestManager.BadResponseException,
            IRequestManager.RequestException, IRequestManager.RequestPrepareException,
            NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);

        JSONObject response;
        try {
            // Uses the same 18 flag word as statusWithLockMessage, written here with the named
            // constants.
            response = mRequestManager.request(IRequestManager.API.MESSAGE, args, headers, Constants.FLAG_USERID | Constants.FLAG_LASTSTATUS);
        } catch (AccountException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        }

        try {
            // data.message is required here; a reply without it fails, while statusWithLockMessage
            // accepts a missing message.
            JSONObject messageJSON = response.getJSONObject("data").getJSONObject("message");
            // Writes the whole message object to the log before it is converted.
            XLogger.log("messageJSON: ", messageJSON);
            return FindDeviceKeyguardMsg.fromJSON(messageJSON);
        } catch (JSONException e) {
            throw new BadResponseException("Bad message data. ", response);
        }
    }

    /**
     * 解锁本机。
     *
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws InterruptedException           方法被中断。
     * @throws AccountException               获取设备的帐号信息失败。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws IOException                    IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void unlock() throws RequestPrepareException, RequestException, BadResponseException,
            OperationFailedException, InterruptedException, AccountException,
            NullDeviceCredentialException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);

        // The reply body is ignored; success means only that no exception was thrown. Flag word 20
        // matches bind.
        mRequestManager.request(IRequestManager.API.UNLOCK, args, headers, 20);
    }

    /**
     * 解绑设备。
     *
     * 成功后清除本地保存的 app key 版本、离线查找开启时间和 root key。
     *
     * @throws AccountException               获取设备的帐号信息失败。
     * @throws InterruptedException           方法被中断。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws IOException                    IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void unbind()
            throws AccountException, InterruptedException,
            NullDeviceCredentialException, RequestPrepareException, RequestException,
            BadResponseException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);

        // The local clearing below runs only after the request returns normally. A thrown
        // exception leaves the app key version, device_open_fcsn and root_key as they were.
        mRequestManager.request(IRequestManager.API.UNBIND, args, headers, 20);
        AppKeyUtils.cleanSpDeviceAppKeyVersion(mCtx);
        // -1 marks offline finding as not open; pullDeviceFcsnInfo also reports -1 for a device
        // whose status is not ON.
        SpStorage.get(mCtx).edit().putLong("device_open_fcsn", -1L).commit();
        // Each key gets its own edit and synchronous commit, applied in this order.
        SpStorage.get(mCtx).edit().putString("root_key", null).commit();
    }

    /**
     * 发送 FT 请求。不修改本地数据。
     *
     * @throws AccountException               获取设备的帐号信息失败。
     * @throws InterruptedException           方法被中断。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws IOException                    IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void ft() throws AccountException, InterruptedException,
            NullDeviceCredentialException, RequestPrepareException, RequestException,
            BadResponseException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);

        // The reply is ignored, and no local data is touched whatever the server answers.
        mRequestManager.request(IRequestManager.API.FT, args, headers, 20);
    }

    /**
     * 上报 MiPush reg id。
     *
     * @param regId 要上报的 reg id。
     * @throws InterruptedException           方法被中断。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws IOException                    IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void reportRegId(String regId)
            throws InterruptedException, NullDeviceCredentialException, RequestPrepareException,
            RequestException, BadResponseException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        // regId is forwarded unchanged; the request uses flag word 18, FLAG_USERID |
        // FLAG_LASTSTATUS.
        args.put("cloudsp_regId", regId);

        try {
            mRequestManager.request(IRequestManager.API.UPLOAD_REGID, args, headers, 18);
        } catch (AccountException e) {
            // should never happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 进行手机信息的上报，包括 phoneticket 和 IMSI。
     * @param phoneInfos 包含手机信息的二元组列表，Pair 的 first 为 phoneticket，second 为 IMSI。
     * @throws InterruptedException           方法被中断。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws IOException                    IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void reportPhoneInfo(List<Pair<String, String>> phoneInfos)
            throws InterruptedException, NullDeviceCredentialException, RequestPrepareException,
            RequestException, BadResponseException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);

        {
            // Each pair becomes a two-key map, so two pairs give an array of two objects. An empty
            // list still sends "[]", and a null list throws NullPointerException from the loop
            // before any request.
            List<Map<String, String>> infoList = new ArrayList<>();
            for (Pair<String, String> phoneInfo : phoneInfos) {
                Map<String, String> map = new HashMap<>();
                map.put("phoneticket", phoneInfo.first);
                map.put("imsi", phoneInfo.second);
                infoList.add(map);
            }
            // JSONObject.wrap turns the List into a JSONArray and each Map into a JSONObject. It
            // returns null when it cannot convert, which is turned into IllegalArgumentException
            // before any network use.
            @SuppressWarnings("unchecked") JSONArray jsonInfo = (JSONArray) JSONObject.wrap(infoList);
            if (jsonInfo == null) {
                throw new IllegalArgumentException("Failed to convert the supplied phoneInfo to JSON. ");
            }

            {
                HashMap<String, String> args = getDefaultArgs();
                HashMap<String, List<String>> headers = getDefaultHeaders();
                args.put("cloudsp_devId", device.deviceId);
                // The whole array is sent as one serialized string argument, not as separate
                // fields.
                args.put("cloudsp_phoneInfo", jsonInfo.toString());

                try {
                    mRequestManager.request(IRequestManager.API.UPLOAD_PHONE, args, headers, 18);
                } catch (AccountException e) {
                    // should never happen
                    throw new IllegalStateException("Should never happen", e);
                }
            }
        }
    }

    /**
     * @param receiptInfo 命令的执行情况，序列化后的 JSON 字符串。
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws InterruptedException           方法被中断。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws IOException                    IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void sendCommandExecInfo(String receiptInfo)
            throws RequestPrepareException, RequestException, BadResponseException,
            InterruptedException, NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        // receiptInfo must already be serialized JSON text; it is sent unchanged.
        args.put("cloudsp_receiptInfo", receiptInfo);

        try {
            mRequestManager.request(IRequestManager.API.RECEIPT, args, headers, 18);
        } catch (AccountException e) {
            // should never happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * @param receipts 批量上报的命令执行情况。
     * @throws RequestPrepareException        构造设备请求失败。
     * @throws RequestException               请求服务失败，如网络异常。
     * @throws BadResponseException           服务返回数据异常。
     * @throws InterruptedException           方法被中断。
     * @throws NullDeviceCredentialException  取不到本机凭证信息。
     * @throws OperationFailedException       服务返回状态码指示出现了逻辑错误。
     * @throws IOException                    IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void sendCommandExecInfoBatch(JSONObject[] receipts)
            throws RequestPrepareException, RequestException, BadResponseException,
            InterruptedException, NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        // Receipts keep their array order; an empty array still sends "[]".
        JSONArray jb = new JSONArray();
        for (JSONObject receipt : receipts) {
            jb.put(receipt);
        }
        // The batch goes out as one serialized JSON array string in a single request.
        args.put("cloudsp_receipts", jb.toString());

        try {
            mRequestManager.request(IRequestManager.API.RECEIPT_BATCH, args, headers, 18);
        } catch (AccountException e) {
            // should never happen
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * 获取服务端时间。
     *
     * @throws IOException                   IO 错误。
     * @throws RequestException              请求服务失败，如网络异常。
     * @throws RequestPrepareException       构造设备请求失败。
     * @throws BadResponseException          服务返回数据异常。
     * @throws InterruptedException          方法被中断。
     * @throws OperationFailedException      服务返回状态码指示出现了逻辑错误。
     * @return 服务端返回的 timestamp。
     */
    @WorkerThread
    public long time() throws IOException, RequestException,
            RequestPrepareException, BadResponseException, InterruptedException,
            IRequestManager.OperationFailedException {
        checkNotRunInMainThread();
        // No device info is read here, and no device id is sent with the time request.
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        // A new random UUID on each call, so repeated time requests carry different ckey values.
        args.put("ckey", UUID.randomUUID().toString());

        JSONObject response;

        try {
            // FLAG_NONE sets no flag bits. The account, credential and telephony-service
            // exceptions are not declared and are wrapped as IllegalStateException.
            response = mRequestManager.request(IRequestManager.API.TIME, args, headers,
                    Constants.FLAG_NONE);
        } catch (AccountException e) {
            // should never happen
            throw new IllegalStateException("Should never happen", e);
        } catch (NullDeviceCredentialException e) {
            // should never happen
            throw new IllegalStateException("Should never happen", e);
        } catch (MTService.MTServiceNotAvailableException e) {
            // should never happen
            throw new IllegalStateException("Should never happen", e);
        }

        try {
            // The timestamp is read as text and parsed as a base-10 long, so "12345" gives 12345L.
            // A missing field gives JSONException and non-numeric text gives
            // NumberFormatException, and both become BadResponseException.
            return Long.parseLong(response.getJSONObject("data").getString("timestamp"));
        } catch (JSONException e) {
            throw new IRequestManager.BadResponseException("Bad time data. ", response);
        } catch (NumberFormatException e) {
            throw new IRequestManager.BadResponseException("Bad time string. ", response);
        }
    }

    /**
     * 上报信息。
     *
     * @throws InterruptedException          方法被中断。
     * @throws BadResponseException          服务返回数据异常。
     * @throws RequestException              请求服务失败，如网络异常。
     * @throws RequestPrepareException       构造设备请求失败。
     * @throws NullDeviceCredentialException 取不到本机凭证信息。
     * @throws OperationFailedException      服务返回状态码指示出现了逻辑错误。
     * @throws IOException                   IO 错误。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     */
    @WorkerThread
    public void report(String event, int battery)
            throws InterruptedException, BadResponseException, RequestException,
            RequestPrepareException, NullDeviceCredentialException, IRequestManager.OperationFailedException, MTService.MTServiceNotAvailableException, IOException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);

        args.put("cloudsp_status", event);
        // The battery value goes as decimal text, so 57 becomes "57"; no range check is made
        // before sending.
        args.put("cloudsp_power", "" + battery);
        try {
            // Flag word 18; the reply is ignored.
            mRequestManager.request(IRequestManager.API.REPORT, args, headers, 18);
        } catch (AccountException e) {
            // should never happen
            throw new IllegalStateException("Should never happen", e);
        }

    }

    /**
     * 拉取下发指令。
     *
     * @param commandSeqs 指示服务端未删除的 finddevice 子系统指令序列号，不需要时传 null 值。
     * @return {@link CommandListPayload}
     * @throws IOException                   IO 错误。
     * @throws RequestException              请求服务失败，如网络异常。
     * @throws RequestPrepareException       构造设备请求失败。
     * @throws BadResponseException          服务返回数据异常。
     * @throws InterruptedException          方法被中断。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     * @throws OperationFailedException      服务返回状态码指示出现了逻辑错误。
     * @throws NullDeviceCredentialException 取不到本机凭证信息。
     */
    @WorkerThread
    @NonNull
    public CommandListPayload fetch(FindDeviceStatus.CommandSeqs commandSeqs) throws IOException,
            NullDeviceCredentialException, RequestException,
            RequestPrepareException, BadResponseException, InterruptedException,
            MTServiceNotAvailableException, IRequestManager.OperationFailedException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();

        args.put("cloudsp_devId", device.deviceId);
        // Milliseconds since boot, deep sleep included, sent as a decimal string.
        args.put("cloudsp_up_time", String.valueOf(SystemClock.elapsedRealtime()));

        if (commandSeqs != null) {
            addCmdSeqs(args, commandSeqs);
        }

        JSONObject response;
        try {
            // Flag word 24 (0x18) contains FLAG_LASTSTATUS but not FLAG_USERID.
            response = mRequestManager.request(IRequestManager.API.FETCH, args, headers, 24);
        } catch (AccountException e) {
            // should never happen.
            throw new IllegalStateException("Should never happen", e);
        }

        try {
            JSONObject data = response.getJSONObject("data");
            // CommandListPayload.parse does the parsing; a JSONException it throws is also
            // reported as BadResponseException.
            return CommandListPayload.parse(data);
        } catch (JSONException e) {
            throw new IRequestManager.BadResponseException("Bad commands data. ", response);
        }
    }

    /**
     * 向服务端撤销本机。不修改本地数据。
     *
     * @throws IOException                   IO 错误。
     * @throws RequestException              请求服务失败，如网络异常。
     * @throws RequestPrepareException       构造设备请求失败。
     * @throws BadResponseException          服务返回数据异常。
     * @throws InterruptedException          方法被中断。
     * @throws MTServiceNotAvailableException 与 MiuiTelephony Service 的连接不可用。
     * @throws NullDeviceCredentialException 取不到本机凭证信息。
     * @throws OperationFailedException      服务返回状态码指示出现了逻辑错误。
     * @throws AccountException              获取设备的帐号信息失败。
     */
    @WorkerThread
    public void withdraw() throws IOException,
            NullDeviceCredentialException, RequestException,
            RequestPrepareException, BadResponseException, InterruptedException,
            MTServiceNotAvailableException, IRequestManager.OperationFailedException, AccountException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);

        // AccountException is declared here and passes through; the reply is ignored and no local
        // data is changed.
        mRequestManager.request(IRequestManager.API.WITHDRAW, args, headers, 20);
    }

    /**
     * Binds the hardware id (the CPU serial) to this device and its account on the server.
     */
    @WorkerThread
    public void HDUBind(String hardwareId) throws IOException,
            NullDeviceCredentialException, RequestException,
            RequestPrepareException, BadResponseException, InterruptedException,
            MTServiceNotAvailableException, IRequestManager.OperationFailedException, AccountException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        // hardwareId is forwarded as given, next to Build.DEVICE, the device code name of the
        // build.
        args.put("cloudsp_cpuId", hardwareId);
        args.put("cloudsp_product", Build.DEVICE);
        // Flag word 20; every failure, AccountException included, reaches the caller.
        mRequestManager.request(IRequestManager.API.HDU_BIND, args, headers, 20);
    }

    /**
     * Reports that an account has signed in on this device.
     */
    @WorkerThread
    public void reportLogin() throws IOException,
            NullDeviceCredentialException, RequestException,
            RequestPrepareException, BadResponseException, InterruptedException,
            MTServiceNotAvailableException, IRequestManager.OperationFailedException, AccountException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        // Flag word 20, like HDUBind; AccountException is declared and propagates, unlike in
        // reportLogout.
        mRequestManager.request(IRequestManager.API.LOGIN, args, headers, 20);
    }

    /**
     * Reports that the account has signed out; only the device signature goes with it, so account
     * failures are not expected here and become IllegalStateException.
     */
    @WorkerThread
    public void reportLogout() throws IOException,
            NullDeviceCredentialException, RequestException,
            RequestPrepareException, BadResponseException, InterruptedException,
            MTServiceNotAvailableException, IRequestManager.OperationFailedException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        try {
            // Only FLAG_LASTSTATUS (0x10) is set; the 0x4 bit carried by reportLogin's 20 is
            // absent.
            mRequestManager.request(IRequestManager.API.LOGOUT, args, headers, Constants.FLAG_LASTSTATUS);
        } catch (AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * Asks the server which push channel this device should use; returns the "data" object with
     * "channel" and "push-re-register-delay".
     */
    @WorkerThread
    public JSONObject getChannel() throws InterruptedException, BadResponseException, RequestException,
            RequestPrepareException, NullDeviceCredentialException, IRequestManager.OperationFailedException,
            IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", XDeviceInfo.syncGet(mCtx).deviceId);
        // The region from RegionConfig is sent along with the device id.
        args.put("cloudsp_region", RegionConfig.getRegion());
        JSONObject response;
        try {
            XLogger.log("getChannel");
            response = mRequestManager.request(IRequestManager.API.GET_CHANNEL, args, headers, 18);
        } catch (AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            // Returns the data object as it is; the fields inside it are not checked, and only a
            // missing data object is rejected.
            return response.getJSONObject("data");
        } catch (JSONException e) {
            throw new BadResponseException("Bad channel data. ", response);
        }
    }

    /**
     * Uploads fcmToken unchanged with the device id under flag word 18, FLAG_USERID |
     * FLAG_LASTSTATUS; the reply is ignored and AccountException is wrapped unchecked.
     */
    @WorkerThread
    public void reportFcmToken(String fcmToken) throws InterruptedException, BadResponseException, RequestException, RequestPrepareException, NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        XDeviceInfo device = XDeviceInfo.syncGet(mCtx);
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", device.deviceId);
        args.put("cloudsp_fcmToken", fcmToken);
        try {
            XLogger.log("start reportFcmToken");
            mRequestManager.request(IRequestManager.API.UPLOAD_FCM_TOKEN, args, headers, 18);
        } catch (AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * Fcsn Service。
     */
    @WorkerThread
    public void openOffLineFind() throws InterruptedException, BadResponseException, RequestException, RequestPrepareException, NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", XDeviceInfo.syncGet(mCtx).deviceId);
        // Adds the version headers; lookup failures are only logged.
        addVersionCode(mCtx, headers);
        JSONObject response = null;
        try {
            // The app key is fetched first, and the root key is then encrypted with it; both the
            // key version and the encrypted root key go into the request. Crypto and cipher
            // failures are wrapped as IllegalStateException.
            AppKeyUtils.AppKeyAndVersion appKeyAndVersion = AppKeyUtils.getAppKeyFromCloudService(mCtx);
            String encryptedRootKeyForCloud = AppKeyUtils.getEncryptedRootKey(mCtx, appKeyAndVersion);
            args.put("cloudsp_appKeyVersion", String.valueOf(appKeyAndVersion.appKeyVersion));
            args.put("cloudsp_encryptedRootKey", encryptedRootKeyForCloud);
            // Flag word 22 (0x16) contains both FLAG_USERID and FLAG_LASTSTATUS.
            response = mRequestManager.request(IRequestManager.API.BIND_OFFLINE_FIND, args, headers, 22);
            JSONObject data = response.getJSONObject("data");
            JSONObject config = data.getJSONObject("fcsnPolicy");
            // The policy is saved before the status is parsed below. If status parsing then fails,
            // the new policy stays stored while device_open_fcsn is not updated.
            CloudControlConfig.set(mCtx, config);
        } catch (AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        } catch (JSONException e) {
            throw new BadResponseException("Bad policy data. ", response);
        } catch (CryptoException e) {
            throw new IllegalStateException("Should never happen", e);
        } catch (CipherException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            // Reads data again; it was already read above, so only the status factory can fail
            // here. The fcsn-specific factory is used rather than createFromServerJSON.
            JSONObject data = response.getJSONObject("data");
            FindDeviceStatus fcsnFindDeviceStatus = FindDeviceStatusFactory.createFcsnFromServerJSON(data,
                    ensureDeviceId(mRequestManager.getRequestDeviceId()),
                    ensureResponseDate(mRequestManager.getResposeDate()));
            // Stores the open timestamp with a synchronous commit, under the same key that
            // statusWithLockMessage writes.
            SpStorage.get(mCtx).edit().putLong("device_open_fcsn", fcsnFindDeviceStatus.getOpenFcsnTs()).commit();
        } catch (FindDeviceStatusFactory.BadStatusJSONException e) {
            throw new BadResponseException("Bad status data: " + e.getMessage(), response);
        } catch (JSONException e) {
            throw new BadResponseException("Bad status data. ", response);
        }
    }

    /**
     * Turns offline finding off on the server, then clears the same three local values as unbind;
     * flag word 22 is used.
     */
    @WorkerThread
    public void closeOffLineFind() throws InterruptedException, BadResponseException, RequestException, RequestPrepareException, NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", XDeviceInfo.syncGet(mCtx).deviceId);
        addVersionCode(mCtx, headers);
        try {
            XLogger.log("close offLine find");
            mRequestManager.request(IRequestManager.API.UNBIND_OFFLINE_FIND, args, headers, 22);
            // Sits inside the try after the request, so a failed request leaves all local values
            // as they were.
            AppKeyUtils.cleanSpDeviceAppKeyVersion(mCtx);
            SpStorage.get(mCtx).edit().putLong("device_open_fcsn", -1L).commit();
            SpStorage.get(mCtx).edit().putString("root_key", null).commit();
        } catch (AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    /**
     * Sends the caller's JSON text unchanged as cloudsp_assistInfoList, with version headers and
     * flag word 22; the reply is ignored.
     */
    @WorkerThread
    public void reportOffLineLocation(String assistInfoListJson) throws InterruptedException, BadResponseException, RequestException, RequestPrepareException, NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", XDeviceInfo.syncGet(mCtx).deviceId);
        args.put("cloudsp_assistInfoList", assistInfoListJson);
        addVersionCode(mCtx, headers);
        try {
            XLogger.log("report location");
            mRequestManager.request(IRequestManager.API.REPORT_LOCATION, args, headers, 22);
        } catch (AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        }
    }

    public JSONObject getFcsnConfig() throws InterruptedException, BadResponseException, RequestException, RequestPrepareException, NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, MTServiceNotAvailableException {
        checkNotRunInMainThread();
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_devId", XDeviceInfo.syncGet(mCtx).deviceId);
        addVersionCode(mCtx, headers);
        JSONObject response;
        try {
            XLogger.log("getConfig");
            response = mRequestManager.request(IRequestManager.API.GET_CONFIG, args, headers, 22);
        } catch (AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        }
        try {
            JSONObject data = response.getJSONObject("data");
            // data.fcsnPolicy is required; a missing object is reported as BadResponseException.
            JSONObject config = data.getJSONObject("fcsnPolicy");
            XLogger.log("start to buildEid");
            return config;
        } catch (JSONException e) {
            throw new BadResponseException("Bad channel data. ", response);
        }
    }

    /**
     * Queries the offline-finding info of the device named by fid; only cloudsp_targetFid is sent,
     * not this device's own id.
     */
    @NonNull
    @WorkerThread
    public DeviceFcsnInfo pullDeviceFcsnInfo(@NonNull String fid) throws MTServiceNotAvailableException, BadResponseException, OperationFailedException, IOException, RequestPrepareException, RequestException, InterruptedException, NullDeviceCredentialException, AccountException {
        checkNotRunInMainThread();
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        args.put("cloudsp_targetFid", fid);
        addVersionCode(mCtx, headers);
        // Flag word 22; every declared exception from the request reaches the caller.
        JSONObject response = mRequestManager.request(IRequestManager.API.PULL_DEVICE_FCSN_INFO, args, headers, 22);
        try {
            JSONObject data = response.getJSONObject("data");
            // Both optional parts use opt calls, so an absent or non-object value gives null
            // instead of failing.
            JSONObject fcsnEncryptInfoJson = data.optJSONObject("fcsnEncryptInfo");
            JSONObject fcsnPolicy = data.optJSONObject("fcsnPolicy");
            // fcsnStatus is required; its text is mapped through DeviceFcsnInfo.Status.create.
            DeviceFcsnInfo.Status status = DeviceFcsnInfo.Status.create(data.getString("fcsnStatus"));
            // openFcsnTs is read only when the status is ON; otherwise the result is -1 whether or
            // not the field is present. Example: ON with "123" gives 123.
            long openFcsnTs = status == DeviceFcsnInfo.Status.ON ? Long.parseLong(data.getString("openFcsnTs")) : -1;
            // -1 when there is no policy; when a policy is present, its advRotatingInterval string
            // is required.
            long advRotatingInterval = fcsnPolicy != null ? Long.parseLong(fcsnPolicy.getString("advRotatingInterval")) : -1;
            // -1 when encryption info is absent. When it is present, appKeyVersion and
            // encryptedRootKey are both required, and absent info gives a null FcsnEncryptInfo.
            long appKeyVersion = fcsnEncryptInfoJson != null ? Long.parseLong(fcsnEncryptInfoJson.getString("appKeyVersion")) : -1;
            DeviceFcsnInfo deviceFcsnInfo = new DeviceFcsnInfo(fid,
                    status, openFcsnTs, advRotatingInterval,
                    fcsnEncryptInfoJson == null ? null : new DeviceFcsnInfo.FcsnEncryptInfo(appKeyVersion, fcsnEncryptInfoJson.getString("encryptedRootKey")));
            return deviceFcsnInfo;
        } catch (JSONException e) {
            throw new BadResponseException("invalid data", response);
        }
    }

    @NonNull
    @WorkerThread
    public FcsnAssistInfos fetchOfflineLocations(List<String> hashEids) throws MTServiceNotAvailableException, BadResponseException, OperationFailedException, IOException, RequestPrepareException, RequestException, InterruptedException, NullDeviceCredentialException, AccountException {
        checkNotRunInMainThread();
        // A null or empty list is rejected before any request is made.
        if (hashEids == null || hashEids.isEmpty()) {
            throw new IllegalArgumentException("hash eids can not be empty");
        }
        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();
        // Collects entries across every batch, in batch order and then in server order.
        List<FcsnAssistInfo> assistInfoList = new ArrayList<FcsnAssistInfo>();
        String provider = null;
        String URL = null;
        addVersionCode(mCtx, headers);
        // 分批请求，每批最多 50 个 hash eid。
        for (int from = 0; from < hashEids.size(); from += 50) {
            // Example with 120 hashes: batches [0,50), [50,100) and [100,120), where the last
            // upper bound is clamped from 150 to 120.
            int to = from + 50;
            if (to > hashEids.size()) {
                to = hashEids.size();
            }
            // subList is a view of the caller's list, so that list must not change structurally
            // while this method runs.
            List<String> hashEidList = hashEids.subList(from, to);
            JSONArray json = new JSONArray();
            for (String eid : hashEidList) {
                json.put(eid);
            }
            // args and headers are reused for every batch; this put replaces the previous batch's
            // list. The date header, built once before the loop, is the same for all batches.
            args.put("cloudsp_hashEidList", json.toString());
            // Device info is fetched again for each batch.
            args.put("cloudsp_devId", XDeviceInfo.syncGet(mCtx).deviceId);
            // Flag word 22. A failure in any batch throws, and entries gathered from earlier
            // batches are discarded.
            JSONObject response = mRequestManager.request(IRequestManager.API.FETCH_OFFLINE_LOCATIONS, args, headers, 22);
            try {
                JSONObject data = response.getJSONObject("data");
                // Overwritten on each batch, so the result carries the last batch's provider and
                // URL; optString gives "" when a field is absent.
                provider = data.optString("geoLocationProvider");
                URL = data.optString("geoLocationURL");
                // A batch without the list contributes nothing. Each entry present requires all
                // seven fields, and the eighth constructor argument is always null here.
                JSONArray fcsnAssistInfoList = data.optJSONArray("fcsnAssistInfoList");
                if (fcsnAssistInfoList != null) {
                    int size = fcsnAssistInfoList.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject fcsnAssistInfo = fcsnAssistInfoList.getJSONObject(i);
                        FcsnAssistInfo assistInfo = new FcsnAssistInfo(fcsnAssistInfo.getString("tPubKey"),
                                fcsnAssistInfo.getString("ePubKeyHash"),
                                fcsnAssistInfo.getLong("receiveAdvTime"),
                                fcsnAssistInfo.getLong("locationRealTime"),
                                fcsnAssistInfo.getString("location"),
                                fcsnAssistInfo.getInt("rssi"),
                                fcsnAssistInfo.getString("advHeader"),
                                null
                        );
                        assistInfoList.add(assistInfo);
                    }
                }
            } catch (JSONException e) {
                throw new BadResponseException("invalid data", response);
            }
        }
        // Returns one combined result even though several requests may have been sent.
        return new FcsnAssistInfos(assistInfoList, provider, URL);
    }

    /**
     * Set once in the constructor; used for device info, resources, the package manager and
     * SpStorage.
     */
    private Context mCtx;
    /**
     * Built in the constructor from the credential provider; release() releases it.
     */
    private IRequestManager mRequestManager;

    /**
     * Flag bits combined with | and passed as the last argument of request; many calls pass the
     * combined value as a plain literal instead.
     */
    private static class Constants {
        // should not be instantiated
        private Constants() {
            // Throwing here also blocks creation through reflection.
            throw new IllegalStateException("never create instance for this class");
        }

        /**
         * No flag bits set; only time() uses it.
         */
        static final int FLAG_NONE = 0x0;

        /**
         * Example: 0x2 | 0x10 = 0x12 = 18, the literal used by reportRegId, report and several
         * others.
         */
        static final int FLAG_USERID = 0x2;
        /**
         * Set by most calls here; register, key and time leave it clear.
         */
        static final int FLAG_LASTSTATUS = 0x10;

    }

    /**
     * The request manager is RequestManagerUnion (the IRequestManager implementation); this class only builds
     * arguments and parses responses.
     */
    private ServerProtocol(Context ctx, IDeviceCredentialProvider credentialProvider) {
        // The request manager uses the shared HTTP client from HttpClientHolder; mCtx is assigned
        // afterwards, and the manager receives ctx directly.
        mRequestManager = RequestManagerUnion.obtain(ctx, HttpClientHolder.getHttpClient(), credentialProvider);
        mCtx = ctx;
    }

    /**
     * 创建 {@link ServerProtocol} 对象。
     *
     * @param ctx                 上下文信息
     * @param credentialProvider 用于创建请求管理器的凭证提供者
     */
    @NonNull
    public static ServerProtocol obtain(@NonNull Context ctx, @NonNull IDeviceCredentialProvider credentialProvider) {
        // Each call returns a new instance with its own request manager, so each instance needs
        // its own release().
        return new ServerProtocol(ctx, credentialProvider);
    }

    /**
     * 创建 {@link ServerProtocol} 对象，使用本机的设备凭证。
     */
    @NonNull
    public static ServerProtocol obtain(@NonNull Context ctx) {
        // The credential provider is chosen by DeviceTypeBasedFactory according to the device
        // type.
        return obtain(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
    }

    public void release() {
        // The check runs first, so a main-thread call fails before the request manager is
        // released.
        checkNotRunInMainThread();
        mRequestManager.release();
    }

    private HashMap<String, String> getDefaultArgs() {
        // A new mutable map per request, so one call's arguments never leak into another; no
        // default entries are added.
        return new HashMap<>();
    }

    private HashMap<String, List<String>> getDefaultHeaders() {
        // A new map per call; the only caller that reuses one across requests is the batch loop in
        // fetchOfflineLocations.
        HashMap<String, List<String>> headers = new HashMap<>();

        // Takes locales from the resource configuration, not from Locale.getDefault.
        final LocaleList localeList = mCtx.getResources().getConfiguration().getLocales();
        // The header is skipped for an empty list. Its value is Locale.toString,
        // underscore-separated, for example "zh_CN".
        if (!localeList.isEmpty() && localeList.get(0) != null) {
            headers.put("Accept-Language", Arrays.asList(localeList.get(0).toString()));
        }

        // Locale.US keeps day and month names in English whatever the UI language, and Z gives a
        // numeric offset such as +0800. A new SimpleDateFormat per call avoids sharing that
        // non-thread-safe class, and the time is taken when the headers are built.
        headers.put("X-Brivator-Date", Arrays.asList(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())));
        return headers;
    }

    private static String ensureDeviceId(String deviceId) throws IRequestManager.RequestException {
        // null and "" are both rejected.
        if (TextUtils.isEmpty(deviceId)) {
            throw new IRequestManager.RequestException("Empty device id");
        }
        return deviceId;
    }

    private static Date ensureResponseDate(Date date) throws BadResponseException {
        // A missing response date is reported as a bad response, even though the request itself
        // succeeded.
        if (date == null) {
            throw new BadResponseException("Can't get response date. ");
        }
        return date;
    }

    private static void addCmdSeqs(Map<String, String> targetMap, FindDeviceStatus.CommandSeqs commandSeqs) {
        Set<Map.Entry<String, Long>> set = commandSeqs.getMap().entrySet();
        for (Map.Entry<String, Long> entry : set) {
            // Example: an entry "abc" → 5 adds cloudsp_seq_abc = "5"; an empty map adds nothing.
            targetMap.put("cloudsp_seq_" + entry.getKey(), Long.toString(entry.getValue()));
        }
    }

    private static void checkNotRunInMainThread() {
        // Every request method calls this first, before any device info is read or any request is
        // sent.
        ThreadGuard.assertNotMainThread("Methods can not be called in the main thread. ");
    }

    private static void addVersionCode(Context context, HashMap<String, List<String>> headers) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Holds this app's versionCode as decimal text.
            headers.put("apk-version-code", Arrays.asList(String.valueOf(pInfo.versionCode)));
            // A second, fixed package name; if it is not installed, the exception lands in the
            // catch after the first header is already set, so only that one is sent.
            pInfo = context.getPackageManager().getPackageInfo(
                    "com.xiaomi.bluetooth", 0);
            headers.put("bt-apk-version-code", Arrays.asList(String.valueOf(pInfo.versionCode)));
        } catch (Exception e) {
            // Any failure is only logged, so requests still go out without one or both version
            // headers.
            XLogger.loge("happen Exception", e);
        }
    }

}
