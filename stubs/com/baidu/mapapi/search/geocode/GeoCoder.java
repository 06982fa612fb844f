// Stand-in for com.baidu.mapapi.search.geocode.GeoCoder of the Baidu map SDK (map search; outside code
// the tree lacks). Reverse geocoding is answered by the Android host's android.location.Geocoder; with
// none present the result says RESULT_NOT_FOUND, and an I/O failure says NETWORK_ERROR.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.search.HostGeocoder;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private volatile OnGetGeoCoderResultListener mListener;
    private volatile boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (mDestroyed || option == null || option.mLocation == null) {
            return false;
        }
        HostGeocoder.run(() -> {
            final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
            r.mLocation = option.mLocation;
            try {
                // Only the location and the page size reach the host geocoder here. The option's
                // radius, page number and version are ignored, whereas the Baidu service applies
                // them to the result.
                List<Address> list = HostGeocoder.fromLocation(option.mLocation, Math.max(1, option.mPageSize));
                if (list == null || list.isEmpty()) {
                    r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    Address a = list.get(0);
                    r.mAddress = a.getAddressLine(0);
                    r.mAddressDetail.countryName = a.getCountryName();
                    r.mAddressDetail.province = a.getAdminArea();
                    r.mAddressDetail.city = a.getLocality();
                    r.mAddressDetail.district = a.getSubLocality();
                    r.mAddressDetail.town = a.getSubAdminArea();
                    r.mAddressDetail.street = a.getThoroughfare();
                    r.mAddressDetail.streetNumber = a.getSubThoroughfare();
                    r.mPoiList = HostGeocoder.toPois(list);
                }
            } catch (IOException e) {
                r.error = SearchResult.ERRORNO.NETWORK_ERROR;
            }
            HostGeocoder.post(() -> {
                OnGetGeoCoderResultListener l = mListener;
                if (!mDestroyed && l != null) {
                    l.onGetReverseGeoCodeResult(r);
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
