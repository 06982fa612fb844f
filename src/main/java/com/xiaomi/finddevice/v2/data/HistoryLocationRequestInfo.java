/*
 * Plain data holder for one history location request: a client update time plus a map of keyed GPS
 * records, each a GpsInfoTransformedDTO, with toString on both types used for logging.
 */
package com.xiaomi.finddevice.v2.data;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 设备历史定位请求信息
 */
public class HistoryLocationRequestInfo {
    public Long clientUpdateTime;
    public Map<String, GpsInfoTransformedDTO> gpsInfoMap;

    @NonNull
    @Override
    public String toString() {
        // The log label reads HistoryLocationInfo rather than the class name.
        return "HistoryLocationInfo{" +
                "clientUpdateTime=" + clientUpdateTime +
                ", gpsInfoMap=" + gpsInfoMap +
                '}';
    }

    /**
     * One position record; every field is a reference type and may be null, which toString prints
     * as the text null.
     */
    public static class GpsInfoTransformedDTO {
        public String area;
        public String sourceType;
        public Double latitude;
        public Boolean inChinaMainLand;
        public Double accuracy;
        public String coordinateType;
        public Double longitude;

        @NonNull
        @Override
        public String toString() {
            return "GpsInfoTransformedDTO{" +
                    "area='" + area + '\'' +
                    ", sourceType='" + sourceType + '\'' +
                    ", latitude=" + latitude +
                    ", inChinaMainLand=" + inChinaMainLand +
                    ", accuracy=" + accuracy +
                    ", coordinateType='" + coordinateType + '\'' +
                    ", longitude=" + longitude +
                    '}';
        }
    }
}
