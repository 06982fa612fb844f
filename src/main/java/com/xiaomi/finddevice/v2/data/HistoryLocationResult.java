/*
 * Plain data holder for one page of history location results, where hasMore and nextToken describe
 * paging and the list carries that page's request entries.
 */
package com.xiaomi.finddevice.v2.data;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 设备历史定位请求结果
 */
public class HistoryLocationResult {
    public boolean hasMore;
    public String nextToken;
    public Long deleteHistoryTime;
    public String geoLocationProvider;
    public String geoLocationURL;
    public  List<HistoryLocationRequestInfo> historyLocationRequestInfoList;

    @NonNull
    @Override
    public String toString() {
        // geoLocationProvider and geoLocationURL are not included in this text.
        return "HistoryLocationResult{" +
                "hasMore=" + hasMore +
                ", nextToken='" + nextToken + '\'' +
                ", deleteHistoryTime=" + deleteHistoryTime +
                ",historyLocationInfoList=" + historyLocationRequestInfoList +
                '}';
    }
}
