/*
 * Child-watch info step that reuses the inherited info request but routes it through the watch
 * app's channel. It takes the base ChannelInfo and replaces its intent and session id, so the base
 * flow talks to that app using the accessory's external device id.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import android.content.Intent;

import app.device.command.ChannelInfo;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;

/**
 * 获取信息，通过手表应用的通道获取设备信息
 */
public class ChildWatchGetInfoTask extends AGetAccessoryInfoTask {
    private static final String TAG = "OpenAccessoryOperation_ChildWatchGetInfoTask";
    /**
     * Kept as a field so buildChannelInfo can read the external device id.
     */
    private final AccessoryOpenBean mParams;

    public ChildWatchGetInfoTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public ChannelInfo buildChannelInfo() {
        // Starts from the base's ChannelInfo so any other fields set there are kept; only the
        // intent and session id are replaced.
        ChannelInfo channelInfo = super.buildChannelInfo();
        // Setting both package and action makes the intent target one component in the watch app
        // instead of any app handling the action.
        Intent intent = new Intent();
        intent.setPackage("com.imibaby.client");
        intent.setAction("com.xiaomi.finddevice.externalservice.IFindBinderChannel");
        channelInfo.setIntent(intent);
        // The external device id becomes the session id, tying the channel to this watch.
        channelInfo.setSessionId(mParams.getExternalDid());
        return channelInfo;
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
