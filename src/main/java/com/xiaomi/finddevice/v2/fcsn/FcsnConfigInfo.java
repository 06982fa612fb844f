/*
 * Holds the find-device reporting and broadcast settings. get() returns one lazily created,
 * process-wide instance that starts empty, and setHiddenAndInterval writes the hidden flag, pop-up
 * interval and two enable strings into an instance. createFromServerJSON builds a separate
 * instance from six required server JSON keys plus an EID list and does not replace the shared
 * instance.
 */
package com.xiaomi.finddevice.v2.fcsn;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fcsn上报配置管理类
 */
public class FcsnConfigInfo {

    /**
     * 拉取查找设备的间隔
     **/
    public long pullFrequency;
    /**
     * 广播轮换间隔
     **/
    public long offFrequency;
    public long cacheLongestTime;
    public long btGPSLocateInterval;
    public long btNetworkLocateInterval;
    /**
     * Keeps 200 for instances from the no-argument constructor, including the shared one; the full
     * constructor overwrites it.
     */
    public Integer cacheMaxSize = 200;
    public List<String> eidList;
    // Fcsn信息入口隐藏
    public String fcsnHidden;
    // fcsn指引弹窗展示间隔
    public long fcsnGuidePopUpInterval;
    public String fcsnAssistEnable;
    public String powerOffAdvDisable;


    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FcsnConfigInfo instance;

    public FcsnConfigInfo() {
    }

    public FcsnConfigInfo(long pullFrequency, long offFrequency, long cacheLongestTime, int cacheMaxSize,
                          long btGPSLocateInterval, long btNetworkLocateInterval, List<String> eidList) {
        this.pullFrequency = pullFrequency;
        this.offFrequency = offFrequency;
        this.cacheLongestTime = cacheLongestTime;
        this.cacheMaxSize = cacheMaxSize;
        this.btGPSLocateInterval = btGPSLocateInterval;
        this.btNetworkLocateInterval = btNetworkLocateInterval;
        this.eidList = eidList;
    }

    /**
     * The server keys pullFindDeviceInterval and advRotatingInterval map to pullFrequency and
     * offFrequency. A missing or non-numeric key raises a JSONException, which is wrapped in an
     * unchecked RuntimeException.
     */
    private static FcsnConfigInfo FcsnConfigInfoInnerCreate(JSONObject jsonObject, List<String> eidList) {
        try {
            return new FcsnConfigInfo(jsonObject.getLong("pullFindDeviceInterval"),
                    jsonObject.getLong("advRotatingInterval"),
                    jsonObject.getLong("cacheLongestTime"), jsonObject.getInt("cacheMaxSize"),
                    jsonObject.getLong("btGPSLocateInterval"), jsonObject.getLong("btNetworkLocateInterval"),
                    eidList);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static FcsnConfigInfo createFromServerJSON(JSONObject jsonObject, List<String> eidList) {
        return FcsnConfigInfoInnerCreate(jsonObject, eidList);
    }

    /**
     * Every caller gets the same object, so values set on it through setHiddenAndInterval are seen
     * by all of them.
     */
    public static FcsnConfigInfo get() {
        return getInstance();
    }

    /**
     * Double-checked creation with volatile on instance; the field is built once and then only
     * its fields change.
     */
    private static FcsnConfigInfo getInstance() {
        if (instance == null) {
            synchronized (FcsnConfigInfo.class) {
                if (instance == null) {
                    instance = new FcsnConfigInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 设置Fcsn隐藏逻辑和弹框间隔值
     */
    public void setHiddenAndInterval(String hidden, Long interval, String fcsnAssistEnable,String powerOffAdvDisable) {
        this.fcsnHidden = hidden;
        // interval is unboxed into a primitive long, so a null interval throws a
        // NullPointerException after fcsnHidden has already been set.
        this.fcsnGuidePopUpInterval = interval;
        this.fcsnAssistEnable = fcsnAssistEnable;
        this.powerOffAdvDisable = powerOffAdvDisable;
    }

    @Override
    public String toString() {
        // eidList is printed through the list's own toString, which gives null when no list was
        // set.
        return "FcsnConfigInfo{" +
                "offFrequency=" + offFrequency +
                ", pullFrequency=" + pullFrequency +
                ", cacheLongestTime=" + cacheLongestTime +
                ", btGPSLocateInterval=" + btGPSLocateInterval +
                ", btNetworkLocateInterval=" + btNetworkLocateInterval +
                ", cacheMaxSize=" + cacheMaxSize +
                ", eidList='" + eidList + '\'' +
                ", fcsnHidden='" + fcsnHidden + '\'' +
                ", fcsnGuidePopUpInterval=" + fcsnGuidePopUpInterval +
                ", fcsnAssistEnable='" + fcsnAssistEnable + '\'' +
                ", powerOffAdvDisable='" + powerOffAdvDisable + '\'' +
                '}';
    }
}
