/*
 * Finds provisioning candidates on the local network in two polling loops that share one stop
 * switch. The UDP loop broadcasts a probe on a background thread, and each reply that passes the
 * filter in addUdpGateway is stored by model and MAC. The PLC loop asks the server for the bound
 * sub-device list and rebuilds the groups keyed by group key. Both loops run on the main-looper
 * handler, and each round reschedules itself 6000 ms later through scheduleSearch. stopSearch
 * bumps a generation counter so that rounds already in flight stop rescheduling, and the resume
 * methods start a fresh loop; readers take snapshots through getPlcGroupList and getUdpGroupList.
 */
package plc.discovery;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.miio.MiioClient;
import com.xiaomi.miio.MiioClient.MiioDeviceSocket;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.udp.PlcSubDeviceBean;
import com.xiaomi.smarthome.udp.UdpGatewayBean;

import request.JsonResponseParser;
import request.ResultCallback;
import request.ResultError;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogCategory;
import logging.Logger2;

import miio.MiioResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.thread.BackgroundExecutor;
import provision.core.ProvisionerHolder;
import model.PlcSubDeviceGroup;
import model.UdpGatewayGroup;

/**
 * 功能描述：扫描PLC子设备
 */

public class PlcDeviceFinder {

    /**
     * Tag passed to every Logger2 call in this class.
     */
    public static final String LOG_TAG =  "PlcDeviceFinder";

    /**
     * Message codes for the handler; each one starts one round of its loop.
     */
    public static final int MSG_UDP_SEARCH = 1001;
    public static final int MSG_PLC_SEARCH = 1002;
    /**
     * 1000 * 60 * 2 = 120000 ms; getUdpGroupList drops any gateway whose find time is this old or
     * older.
     */
    public static final long DEVICE_TIMEOUT_MS = 1000 * 60 * 2;

    /**
     * Delay passed to sendEmptyMessageDelayed between the end of one round and the start of the
     * next.
     */
    public static final int RETRY_DELAY_MS = 6000;

    /**
     * Local broadcast action sent after each successful probe reply has been passed to
     * addUdpGateway, whether or not the bean was kept.
     */
    public static final String UDP_SCAN_SUCCESS_ACTION = "UdpScanSuccess";

    /**
     * Local broadcast action sent after a bind-list refresh that left at least one group.
     */
    public static final String PLC_SUB_DEVICE_SCAN_ACTION = "PlcSubDeviceScanSuccess";


    // 通过http请求获取已绑定的plc子设备
    public static final String BIND_LIST_PATH =
            "/smarthome/product/app/plc/v1/getPlcSubDeviceBindList";

    /**
     * Shared instance that getInstance creates on its first call.
     */
    public static PlcDeviceFinder instance;

    /**
     * Lazily creates the single instance; the second null check inside the class lock stops two
     * racing first callers from each building one.
     */
    public static PlcDeviceFinder getInstance() {
        if (instance == null) {
            synchronized (PlcDeviceFinder.class) {
                if (instance == null) {
                    instance = new PlcDeviceFinder();
                }
            }
        }
        return instance;
    }

    /**
     * Model to group of gateways, where each group maps MAC to bean; changes to it are made while
     * holding this map's monitor.
     */
    public final ConcurrentHashMap<String, UdpGatewayGroup> udpGatewayGroups = new ConcurrentHashMap<>();

    /**
     * Group key to sub-device group; fetchPlcSubDevices rebuilds it while holding this map's
     * monitor.
     */
    public final ConcurrentHashMap<String, PlcSubDeviceGroup> plcSubDeviceGroups = new ConcurrentHashMap<>();

    /**
     * Written by the background probe thread and read by stopSearch, so volatile makes the latest
     * socket visible there.
     */
    public volatile MiioDeviceSocket udpSocket = null;
    /**
     * Checked by scheduleSearch under searchLock; set by stopSearch and cleared by the resume
     * methods.
     */
    public volatile boolean stopped = false;

    /**
     * Makes the stop flag and generation change in stopSearch atomic with the check-and-send in
     * scheduleSearch.
     */
    private final Object searchLock = new Object();
    /**
     * Each round captures this value at its start and may reschedule only if it is unchanged when
     * the round ends.
     */
    private volatile int searchGeneration = 0;

    /**
     * Bound to the main looper, so both rounds start on the main thread; the UDP round then moves
     * its work to a background thread.
     */
    public final Handler handler =
            new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_UDP_SEARCH:
                            startUdpSearch();
                            break;
                        case MSG_PLC_SEARCH:
                            fetchPlcSubDevices();
                            break;
                    }
                }
            };

    /**
     * Keeps only gateways that are unbound, whose model the provisioner reports as a PLC device,
     * and that report eth type; any other bean is logged and then ignored.
     */
    public final void addUdpGateway(UdpGatewayBean udpGatewayBean) {
        String pdid = udpGatewayBean.getModel();
        Logger2.log(LogCategory.KUAILIAN, LOG_TAG, "find device: " + udpGatewayBean);

        boolean isPlc = ProvisionerHolder.getInstance().isPlcDevice(pdid);
        if (!udpGatewayBean.isBindStatus() && isPlc && udpGatewayBean.isEthType()) {
            // The lock is taken on top of the concurrent map so the check and the insert below run
            // as one step, and getUdpGroupList can clear and refill the map without a probe reply
            // landing in between.
            synchronized (udpGatewayGroups) {
                if (udpGatewayGroups.containsKey(udpGatewayBean.getModel())) {
                    UdpGatewayGroup udpGatewayGroup =  udpGatewayGroups.get(udpGatewayBean.getModel());
                    Map<String, UdpGatewayBean> gateways = udpGatewayGroup.getGateways();
                    // The MAC key means a repeat reply from the same gateway replaces its earlier
                    // bean instead of adding a second entry.
                    gateways.put(udpGatewayBean.getMac(), udpGatewayBean);
                    Logger2.log(LogCategory.KUAILIAN, LOG_TAG, "bean update " + udpGatewayBean.getRemoteIp());
                }
                else {
                    HashMap<String, UdpGatewayBean> gateways = new HashMap<>();
                    gateways.put(udpGatewayBean.getMac(), udpGatewayBean);
                    UdpGatewayGroup udpGatewayGroup = new UdpGatewayGroup(udpGatewayBean.getModel(), gateways);
                    udpGatewayGroups.put(udpGatewayBean.getModel(), udpGatewayGroup);
                    Logger2.log(LogCategory.KUAILIAN, LOG_TAG, "bean added " + udpGatewayBean.getRemoteIp());
                }
            }
        }
    }

    public void clearPlcGroups() {
        plcSubDeviceGroups.clear();
    }

    public void clearUdpGroups() {
        udpGatewayGroups.clear();
    }

    /**
     * Returns null when the Wi-Fi manager gives no DHCP info; the caller then hands that null to
     * the probe.
     */
    public final InetAddress computeBroadcastAddress(Context context) throws IOException {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = manager.getDhcpInfo();
        if (dhcp == null) return null;

        // broadcast = (ip & mask) | ~mask, bytes in little-endian order
        int broadcast = dhcp.ipAddress & dhcp.netmask | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) (broadcast >> k * 8 & 0xFF);
        }

        return InetAddress.getByAddress(quads);
    }

    public List<PlcSubDeviceGroup> getPlcGroupList() {
        List<PlcSubDeviceGroup> list = new ArrayList<>();
        String json;
        Gson gson = new Gson();
        // Serializing under the map's monitor takes a consistent snapshot while fetchPlcSubDevices
        // may be clearing and refilling the groups.
        synchronized (plcSubDeviceGroups) {
            json = gson.toJson(plcSubDeviceGroups);
        }
        // deep copy through JSON so callers cannot touch the live groups
        HashMap<String, PlcSubDeviceGroup> groupsCopy = gson.fromJson(json, new TypeToken<HashMap<String, PlcSubDeviceGroup>>(){}.getType());

        for (Map.Entry<String, PlcSubDeviceGroup> entry : groupsCopy.entrySet()) {
            list.add(entry.getValue());
        }
        return list;

    }

    /**
     * Has side effects: gateways that are too old, or that are now marked bound, are dropped from
     * the live map, not just left out of the result.
     */
    public List<UdpGatewayGroup> getUdpGroupList() {
        List<UdpGatewayGroup> list;
        synchronized (udpGatewayGroups) {
            list = new ArrayList<>();
            long currentTime = System.currentTimeMillis();
            HashMap<String, UdpGatewayGroup> temp = new HashMap<>();
            for (Map.Entry<String, UdpGatewayGroup> entry : udpGatewayGroups.entrySet()) {
                // Each group is copied before the clear, so the filtering below reads beans that
                // the clear does not touch.
                temp.put(entry.getKey(), entry.getValue().copy());
            }
            udpGatewayGroups.clear();
            // re-add only gateways seen within the timeout
            Iterator<Map.Entry<String, UdpGatewayGroup>> iterator = temp.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, UdpGatewayGroup> entry = iterator.next();
                Iterator<Map.Entry<String, UdpGatewayBean>> udpGatewayBeanIterator = entry.getValue().getGateways().entrySet().iterator();
                while (udpGatewayBeanIterator.hasNext()) {
                    Map.Entry<String, UdpGatewayBean> udpGatewayBeanEntry = udpGatewayBeanIterator.next();
                    UdpGatewayBean udpGatewayBean = udpGatewayBeanEntry.getValue();
                    // Example: a bean found 130000 ms ago fails the 120000 ms test and is dropped;
                    // one found 90000 ms ago is re-added.
                    if ((currentTime - udpGatewayBean.getFindTime()) < DEVICE_TIMEOUT_MS) {
                        // Goes back through the filter, so a bean marked bound by
                        // markUdpGatewayUpdated is left out here; the monitor is already held and
                        // is re-entered.
                        addUdpGateway(udpGatewayBean);
                    }
                }
            }

            // The list holds the groups now in the live map, so later probe replies can change
            // their gateway maps.
            for (Map.Entry<String, UdpGatewayGroup> entry : udpGatewayGroups.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * Polls the bound sub-device list. Each result, failure or success schedules the next poll
     * RETRY_DELAY_MS (6000 ms) later, unless stopSearch has run since this poll began.
     */
    public final void fetchPlcSubDevices() {
        // Captured before the request, so a stop during the network call makes both callbacks skip
        // the reschedule.
        final int generation = searchGeneration;
        requestPlcBindList(ProvisionerHolder.getInstance().getContext(), new ResultCallback<String, ResultError>() {
            @Override
            public void onFailure(ResultError error) {
                Logger2.log(LogCategory.KUAILIAN, LOG_TAG, error.toString());
                scheduleSearch(MSG_PLC_SEARCH, generation);
            }

            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // Returning here still runs the finally block below, so a non-zero code is
                    // retried like any other round.
                    if (code != 0) {
                        Logger2.log(LogCategory.KUAILIAN, LOG_TAG, "getPlcSubDeviceBindList code: " + code);
                        return;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    synchronized (plcSubDeviceGroups) {
                        // The list is replaced, not merged, so sub-devices the server no longer
                        // returns disappear after the next successful poll.
                        plcSubDeviceGroups.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObject = jsonArray.getJSONObject(i);
                            // A missing field throws JSONException, which abandons the rest of the
                            // array and leaves only the groups built so far.
                            String mac = subObject.getString("mac");
                            String did = subObject.getString("did");
                            String gwDid = subObject.getString("gwDid");
                            String sn = subObject.getString("sn");
                            int pdid = subObject.getInt("pdid");
                            String category = ProvisionerHolder.getInstance().getCategory(pdid);
                            // Sub-devices whose pdid maps to an empty or null category are skipped
                            // and never grouped.
                            if (!TextUtils.isEmpty(category)) {
                                PlcSubDeviceBean plcSubDeviceBean = new PlcSubDeviceBean(category, mac, did, gwDid, sn, pdid);
                                addPlcSubDevice(plcSubDeviceBean);
                            }
                        }

                        if (plcSubDeviceGroups.size() > 0) {
                            Intent intent = new Intent();
                            intent.setAction(PLC_SUB_DEVICE_SCAN_ACTION);
                            LocalBroadcastManager.getInstance(ProvisionerHolder.getInstance().getContext()).sendBroadcast(intent);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on a non-zero code and on a parse error, so the loop
                    // continues in every case unless stopped.
                    scheduleSearch(MSG_PLC_SEARCH, generation);
                }
            }
        });
    }

    public final void startUdpSearch() {
        Logger2.info(LOG_TAG, "start search udp");
        // Read on the main thread before the work is handed off, tying this round to the
        // generation that was current when it started.
        final int generation = searchGeneration;

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress target = computeBroadcastAddress(ProvisionerHolder.getInstance().getContext());
                    // The socket is kept so that stopSearch can close it while the probe is still
                    // waiting for replies.
                    udpSocket = MiioClient.probe(target, new MiioResponseListener() {
                        @Override
                        public void onResponseJson(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.getInt("code");
                                switch (result) {
                                    case 0:
                                        String model = jsonObject.getString("model");
                                        JSONObject ethJo = jsonObject.getJSONObject("eth");
                                        boolean ability = ethJo.getBoolean("ability");
                                        boolean bindStatus = jsonObject.getBoolean("bind_status");
                                        String did = jsonObject.getString("did");
                                        String stamp = jsonObject.getString("stamp");
                                        String remoteIp = jsonObject.getString("remote_ip");
                                        String sn = jsonObject.getString("sn");
                                        String mac = "";
                                        // A reply without a mac field is still accepted; the bean
                                        // then gets an empty MAC as its key.
                                        try {
                                            mac = jsonObject.getString("mac");
                                        } catch (Exception e) {
                                            Logger2.info(LOG_TAG, "otc_info_probe mac null did: " + did);
                                        }

                                        UdpGatewayBean bean = new UdpGatewayBean(model, mac, ability, bindStatus, did, stamp, remoteIp, sn);

                                        // The broadcast below is sent even when addUdpGateway
                                        // drops the bean.
                                        addUdpGateway(bean);
                                        Intent intent = new Intent();
                                        intent.setAction(UDP_SCAN_SUCCESS_ACTION);
                                        LocalBroadcastManager.getInstance(ProvisionerHolder.getInstance().getContext()).sendBroadcast(intent);
                                        Logger2.log(LogCategory.KUAILIAN, LOG_TAG,"otc_info_probe response success");
                                        break;
                                    case -3: // Broadcast UDP timeout.
                                        Logger2.info(LOG_TAG, "otc_info_probe timeout");
                                        break;
                                    case -4:
                                        Logger2.info(LOG_TAG, "otc_info_probe excepiton " + response);
                                        break;
                                    default:
                                        Logger2.info(LOG_TAG, "response else msg??");
                                        break;
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.log(LogCategory.KUAILIAN, LOG_TAG, "onResponse parse error : " + e.getMessage());
                            }
                        }
                    }, 5000);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Reached after the probe call returns or after an IOException; only then is
                    // the next UDP round scheduled.
                    scheduleSearch(MSG_UDP_SEARCH, generation);
                }
            }
        });
    }

    /**
     * Holds no lock itself; fetchPlcSubDevices calls it while holding the plcSubDeviceGroups
     * monitor.
     */
    public final void addPlcSubDevice(PlcSubDeviceBean plcSubDeviceBean) {
        if (plcSubDeviceGroups.containsKey(plcSubDeviceBean.getGroupKey())) {
            PlcSubDeviceGroup group = plcSubDeviceGroups.get(plcSubDeviceBean.getGroupKey());
            if (group != null) {
                // Beans are appended with no duplicate check, so the same device listed twice in
                // one response appears twice in its group.
                group.getDevices().add(plcSubDeviceBean);
            }
        }
        else {
            PlcSubDeviceGroup group = new PlcSubDeviceGroup();
            group.setGroupKey(plcSubDeviceBean.getGroupKey());
            plcSubDeviceGroups.put(group.getGroupKey(), group);
            group.getDevices().add(plcSubDeviceBean);
        }
    }

    /**
     * Sends the user id as a JSON object under the query key data, for example {"uid":123}, and
     * turns every outcome into a callback call.
     */
    public void requestPlcBindList(Context context, final ResultCallback<String, ResultError> callback) {
        List<KeyValuePair> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", Long.parseLong(ProvisionerHolder.getInstance().getUserId()));
        } catch (JSONException ignored) {
        }
        list.add(new KeyValuePair("data", jsonObject.toString()));
        new JsonResponseParser<JSONObject>() {

            @Override
            public JSONObject parse(JSONObject jsonResponse) throws JSONException {
                return jsonResponse;
            }
        };
        NetRequest request = new NetRequest.Builder().setMethod("POST").setPath(BIND_LIST_PATH).setQueryParams(list).build();
        ProvisionerHolder.getInstance().sendRequest(request, new app.net.ResultCallback<NetResult, NetError>() {
            @Override
            public void onResponse(NetResult response) {
            }

            @Override
            public void onError(NetError error) {
                if (callback != null) {
                    if (error != null) {
                        // Network errors keep their code and detail; a null error or a null
                        // response is reported as -9999 with a short message.
                        callback.onFailure(new ResultError(error.getCode(), error.getDetail()));
                    } else {
                        callback.onFailure(new ResultError(-9999, "error is null"));
                    }
                }
            }

            @Override
            public void onSuccess(NetResult response) {
                if (callback != null) {
                    if (response != null) {
                        // Passes the raw response string; fetchPlcSubDevices does the JSON parsing
                        // itself.
                        callback.onResult(response.response);
                    } else {
                        callback.onFailure(new ResultError(-9999, "response is null"));
                    }
                }
            }
        });
    }

    /**
     * Marks every stored bean that equals the given one as bound, in every group; a null argument
     * does nothing.
     */
    public void markUdpGatewayUpdated(UdpGatewayBean bean) {
        if (bean == null) {
            return;
        }
        synchronized (udpGatewayGroups) {
            Iterator<Map.Entry<String, UdpGatewayGroup>> iterator = udpGatewayGroups.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, UdpGatewayGroup> entry = iterator.next();
                Map<String, UdpGatewayBean> gateways = entry.getValue().getGateways();
                Iterator<Map.Entry<String, UdpGatewayBean>> iteratorBean = gateways.entrySet().iterator();
                while (iteratorBean.hasNext()) {
                    Map.Entry<String, UdpGatewayBean> beanEntry = iteratorBean.next();
                    UdpGatewayBean udpGatewayBean = beanEntry.getValue();
                    if (udpGatewayBean.equals(bean)) {
                        // The bean stays in the map until the next getUdpGroupList call, whose
                        // filter then removes it.
                        udpGatewayBean.setBindStatus(true);
                    }
                }
            }
        }
    }

    /**
     * Clearing stopped lets the loop started here reschedule itself; polls begun before the last
     * stopSearch no longer reschedule, so a stop and resume leaves one loop.
     */
    public void resumePlcSearch() {
        stopped = false;
        handler.sendEmptyMessage(MSG_PLC_SEARCH);
    }

    /**
     * Sends the message at once rather than after the delay, so the first UDP round starts without
     * waiting 6000 ms.
     */
    public void resumeUdpSearch() {
        stopped = false;
        handler.sendEmptyMessage(MSG_UDP_SEARCH);
    }

    /**
     * The flag check, the generation check and the send happen under one lock, so stopSearch can
     * never fall between the check and the send.
     */
    private void scheduleSearch(int what, int generation) {
        synchronized (searchLock) {
            if (!stopped && generation == searchGeneration) {
                handler.sendEmptyMessageDelayed(what, RETRY_DELAY_MS);
            }
        }
    }

    /**
     * Marks the stop, closes any open probe socket, then cancels all queued messages.
     */
    public void stopSearch() {
        synchronized (searchLock) {
            stopped = true;
            // Any round that started before this point now fails the generation test, so it cannot
            // reschedule even after a later resume.
            searchGeneration++;
        }
        MiioDeviceSocket socket = udpSocket;
        if (socket != null) {
            socket.close();
        }
        // Removes messages queued before the stop; none can be added after it, because
        // scheduleSearch now sees the stop flag.
        handler.removeCallbacksAndMessages(null);
    }
}
