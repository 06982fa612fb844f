// Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeResult of the Baidu map SDK (map search;
// outside code the tree lacks): the address of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String streetNumber;
        public String street;
        public String town;
        public String district;
        public String city;
        public String province;
        public String countryName;
        public int countryCode;
        public int adcode;
    }

    String mAddress;
    /**
     * GeoCoder never sets the business circle or the semantic description in this stub, so both
     * stay null, unlike the Baidu service, which can return them.
     */
    String mBusinessCircle;
    LatLng mLocation;
    List<PoiInfo> mPoiList;
    AddressComponent mAddressDetail = new AddressComponent();
    String mSematicDescription;

    public String getAddress() {
        return mAddress;
    }

    public String getBusinessCircle() {
        return mBusinessCircle;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public List<PoiInfo> getPoiList() {
        return mPoiList;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public String getSematicDescription() {
        return mSematicDescription;
    }
}
