// Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeOption of the Baidu map SDK (map search;
// outside code the tree lacks).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng mLocation;
    int mRadius = 1000;
    int mPageNum;
    int mPageSize = 10;
    int mNewVersion;

    public ReverseGeoCodeOption location(LatLng location) {
        mLocation = location;
        return this;
    }

    public ReverseGeoCodeOption radius(int radius) {
        mRadius = radius;
        return this;
    }

    public ReverseGeoCodeOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }

    public ReverseGeoCodeOption pageSize(int pageSize) {
        mPageSize = pageSize;
        return this;
    }

    public ReverseGeoCodeOption newVersion(int version) {
        mNewVersion = version;
        return this;
    }
}
