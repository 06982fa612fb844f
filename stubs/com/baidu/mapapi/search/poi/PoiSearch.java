// Stand-in for com.baidu.mapapi.search.poi.PoiSearch of the Baidu map SDK (map search; outside code the
// tree lacks). City searches are answered by the Android host's android.location.Geocoder (keyword and
// city as one query), sorted by distance from the given centre when there is one.
package com.baidu.mapapi.search.poi;

import android.location.Address;

import com.baidu.mapapi.search.HostGeocoder;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.IOException;
import java.util.List;

public class PoiSearch {
    private volatile OnGetPoiSearchResultListener mListener;
    private volatile boolean mDestroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        if (mDestroyed || option == null || option.mKeyword == null) {
            return false;
        }
        HostGeocoder.run(() -> {
            final PoiResult r = new PoiResult();
            try {
                String query = option.mCity == null ? option.mKeyword : option.mKeyword + " " + option.mCity;
                List<Address> list = HostGeocoder.fromName(query, Math.max(1, option.mPageCapacity));
                if (list == null || list.isEmpty()) {
                    r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    List<PoiInfo> pois = HostGeocoder.toPois(list);
                    if (option.mCenter != null) {
                        for (PoiInfo p : pois) {
                            p.distance = p.location == null ? Integer.MAX_VALUE
                                    : (int) DistanceUtil.getDistance(option.mCenter, p.location);
                        }
                        pois.sort((a, b) -> Integer.compare(a.distance, b.distance));
                    }
                    r.mPois = pois;
                    r.mTotalPoiNum = pois.size();
                    // Paging is fixed here: every hit, up to the page capacity, comes back as a
                    // single page, whereas the Baidu service splits results into numbered pages
                    // that are fetched one at a time.
                    r.mTotalPageNum = 1;
                }
            } catch (IOException e) {
                r.error = SearchResult.ERRORNO.NETWORK_ERROR;
            }
            HostGeocoder.post(() -> {
                OnGetPoiSearchResultListener l = mListener;
                if (!mDestroyed && l != null) {
                    l.onGetPoiResult(r);
                }
            });
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
