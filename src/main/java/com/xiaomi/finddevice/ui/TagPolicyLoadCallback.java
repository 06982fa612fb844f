/*
 * Finishes a thing-item tap that had to wait for tag policy: when loading ends, it posts
 * enterTagDetail for the saved device through ReconnectingServiceClient.
 */
package com.xiaomi.finddevice.ui;

import com.xiaomi.finddevice.coreserver.business.status.ThingsPolicyBusiness;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.ThingsPolicyInfo;

import app.bluetooth.ReconnectingServiceClient;

public class TagPolicyLoadCallback implements ThingsPolicyBusiness.TagResListener {

    private final FindMainFragment fragment;
    private final DeviceWithComponent device;

    public TagPolicyLoadCallback(FindMainFragment fragment, DeviceWithComponent value) {
        this.fragment = fragment;
        this.device = value;
    }

    private void onTagLoaded(DeviceWithComponent device) {
        fragment.enterTagDetail(device);
    }

    @Override
    public void onLoadFinish(ThingsPolicyInfo bean) {
        ReconnectingServiceClient.getInstance().post(() -> onTagLoaded(device));
    }
}
