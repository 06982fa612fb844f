/*
 * Uploads stored user location records in encrypted form when an offline-location broadcast
 * arrives. execute reads a JSON array stored under "user_location_list" in RebootClearStorage and
 * turns each entry into an FcsnAssistInfo through EidUtils. It sends a statistics event that
 * carries only MD5 masks of each entry's ePubKeyHash, then reports the Gson-serialized list
 * through FindDeviceStatusManagerInternal. The stored list is cleared only after that report
 * returns. Failures are counted in the result under "helper_retry_times", and the count read back
 * from the previous result decides when to stop retrying.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.SystemClock;

import com.android.internal.org.bouncycastle.util.encoders.Hex;
import com.google.gson.Gson;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.MultiuserUtils;
import com.xiaomi.finddevice.stat.FindDeviceStatInterface;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import com.xiaomi.finddevice.v2.fcsn.UserLocationInfo;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.utils.EidUtils;
import com.xiaomi.finddevice.v2.utils.HashUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;

/*
 *  报备功能中上报加密后的位置信息任务
 *  时机:
 *  1.上报离线位置消息收到
 */
public class ReportLocationJob extends Job {

    public ReportLocationJob() {
        super("ReportLocation", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig args, JobExecuteReason reason) {
        // Only OFFLINE_BROADCAST_RECEIVED gets a zero delay, and every other reason gets
        // Long.MAX_VALUE.
        switch (reason) {
            case OFFLINE_BROADCAST_RECEIVED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        JobExecuteResult result = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);
        // This runs before the try block, so exceptions from reading or encrypting the stored
        // records are not handled by the catch below. With nothing stored the list is empty, and
        // an empty JSON array is still reported.
        List<FcsnAssistInfo> assistInfoList = encryptUserLocationInfo(context);
        try {
            XLogger.loge("ReportLocationJob execute");
            List<String> maskEidList = new ArrayList<>();
            for (FcsnAssistInfo assistInfo : assistInfoList) {
                // The key hash is hex-decoded, MD5-hashed and hex-encoded again, giving a
                // 32-character mask, so the event never carries the raw hash.
                maskEidList.add(Hex.toHexString(HashUtils.md5(Hex.decode(assistInfo.ePubKeyHash))));
            }
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("mask_eid_list", maskEidList);
            FindDeviceStatInterface.getInstance().statEventWithTip("helper_report_location", "1424.0.0.0.38037", eventMap);
            FindDeviceStatusManagerInternal.get(context).reportOffLineLocation(context, new Gson().toJson(assistInfoList));
            result = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
            // The list is cleared only after the report returns, so if the report throws, the
            // records stay stored for a later run.
            cleanUserLocationInfoList(context);
            return result;
        } catch (MTService.MTServiceNotAvailableException
                | IRequestManager.BadResponseException
                | IRequestManager.OperationFailedException
                | IOException | IRequestManager.RequestPrepareException
                | InterruptedException | IRequestManager.RequestException
                | MultiuserUtils.NotRunningAsOwnerException e) {
            XLogger.loge("Failed to get fcsnConfigInfo  ", e);
            // The count comes from the previous run's result. The first failure reads 0 and stores
            // 1, the second reads 1 and stores 2, and the third reads 2 and takes the branch
            // below.
            int failureTimes = getRetryTimes(config);
            if (failureTimes >= 2) {
                // After the third consecutive failure the job reports SUCCESS and resets the count
                // to 0, so the next failure starts a new cycle of three. The stored records are
                // not cleared on this path.
                JobExecuteResult r = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
                r.put("helper_retry_times", String.valueOf(0));
                XLogger.loge("retry times more than 3 times, reset retry times");
                return r;
            }
            result.put("helper_retry_times", String.valueOf(failureTimes + 1));
            // Stores a time 600,000 ms (ten minutes) past now, on the elapsed-realtime clock,
            // under "helper_report_location".
            result.put("helper_report_location", String.valueOf(SystemClock.elapsedRealtime() + 10 * 60 * 1000L));
            return result;
        }

    }

    private static int getRetryTimes(JobExecuteConfig config) {
        try {
            // A missing key makes parseInt receive null and throw, and a null lastExecuteResult
            // throws too. Both are caught and treated as zero failures.
            return Integer.parseInt(config.lastExecuteResult.get("helper_retry_times"));
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Each stored record is encrypted with a fresh EidUtils, keeping the stored order. The method
     * returns an empty list, never null, when nothing is stored.
     */
    public static List<FcsnAssistInfo> encryptUserLocationInfo(Context context) {
        XLogger.loge("encryptUserLocationInfo");
        List<UserLocationInfo> userLocationInfoList = getUserLocationInfoList(context);
        List<FcsnAssistInfo> assistInfoList = new ArrayList<>();
        if (userLocationInfoList == null) {
            return assistInfoList;
        }
        for (UserLocationInfo locationInfo : userLocationInfoList) {
            EidUtils eidUtils = new EidUtils();
            assistInfoList.add(eidUtils.encryptLocationInfo(context, locationInfo));
        }
        return assistInfoList;
    }

    public static List<UserLocationInfo> getUserLocationInfoList(Context context) {
        // A null value means no list is stored under the key, including after
        // cleanUserLocationInfoList has run.
        String userLocationInfo = RebootClearStorage.get(context).getString("user_location_list", null);
        if (userLocationInfo == null) {
            return null;
        }
        List<UserLocationInfo> userLocationInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(userLocationInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                userLocationInfoList.add(UserLocationInfo.fromJson(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            XLogger.loge("JSONException");
        }
        return userLocationInfoList;
    }

    public static void cleanUserLocationInfoList(Context context) {
        // Stores null under the key, and getUserLocationInfoList returns null whenever reading the
        // key yields null.
        RebootClearStorage.get(context).edit().putString("user_location_list", null).commit();
    }
}
