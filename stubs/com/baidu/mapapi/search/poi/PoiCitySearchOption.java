// Stand-in for com.baidu.mapapi.search.poi.PoiCitySearchOption of the Baidu map SDK (map search;
// outside code the tree lacks).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiCitySearchOption {
    String mCity;
    String mKeyword;
    boolean mCityLimit = true;
    int mScope = 1;
    LatLng mCenter;
    int mPageCapacity = 10;
    int mPageNum;
    PoiFilter mPoiFilter;

    public PoiCitySearchOption city(String city) {
        mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public PoiCitySearchOption cityLimit(boolean limit) {
        mCityLimit = limit;
        return this;
    }

    public PoiCitySearchOption scope(int scope) {
        mScope = scope;
        return this;
    }

    public PoiCitySearchOption setCenter(LatLng center) {
        mCenter = center;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int capacity) {
        mPageCapacity = capacity;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }

    public PoiCitySearchOption poiFilter(PoiFilter filter) {
        mPoiFilter = filter;
        return this;
    }
}
