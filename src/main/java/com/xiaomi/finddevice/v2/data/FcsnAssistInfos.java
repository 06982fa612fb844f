/*
 * Groups a list of assist reports with the name and URL of a geolocation provider.
 */
package com.xiaomi.finddevice.v2.data;

import java.util.ArrayList;
import java.util.List;

public class FcsnAssistInfos {
    public final List<FcsnAssistInfo> fcsnAssistInfoList;
    public final String geoLocationProvider;
    public final String geoLocationURL;

    public FcsnAssistInfos(List<FcsnAssistInfo> fcsnAssistInfoList,
                           String geoLocationProvider,
                           String geoLocationURL) {
        // The list is copied, so later changes to the caller's list do not show here. A null
        // argument becomes an empty list, so fcsnAssistInfoList is never null, though the copy can
        // still be modified.
        if (fcsnAssistInfoList == null) {
            this.fcsnAssistInfoList = new ArrayList<>();
        } else {
            this.fcsnAssistInfoList = new ArrayList<>(fcsnAssistInfoList);
        }
        this.geoLocationProvider = geoLocationProvider;
        this.geoLocationURL = geoLocationURL;
    }

    @Override
    public String toString() {
        return "FcsnAssistInfos{" +
                "fcsnAssistInfoList=" + fcsnAssistInfoList +
                ", geoLocationProvider='" + geoLocationProvider + '\'' +
                ", geoLocationURL='" + geoLocationURL + '\'' +
                '}';
    }
}
