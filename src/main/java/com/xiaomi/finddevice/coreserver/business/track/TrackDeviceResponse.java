package com.xiaomi.finddevice.coreserver.business.track;

import java.util.List;

/** The track bridge's answer: the accessories travelling with the user (may be null or empty). */
public class TrackDeviceResponse {
    public List<TrackSourceDevice> data;

    public TrackDeviceResponse(List<TrackSourceDevice> data) {
        this.data = data;
    }

    public List<TrackSourceDevice> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TrackDeviceResponse{data=" + data + '}';
    }
}
