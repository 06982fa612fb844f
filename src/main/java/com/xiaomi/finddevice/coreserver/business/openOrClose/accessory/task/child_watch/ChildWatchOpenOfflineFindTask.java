/*
 * Child-watch offline open step that keeps the inherited offline flow but routes it through the
 * watch app's channel. It rebuilds the base ChannelInfo with an explicit intent and the external
 * device id as session id, matching the channel used by the info and open-find steps.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import android.content.Intent;

import app.device.command.ChannelInfo;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;

/**
 * 创建寻回，离线寻回创建
 */
public class ChildWatchOpenOfflineFindTask extends AOpenAccessoryOfflineFindTask {
    private static final String TAG = "OpenAccessoryOperation_ChildWatchOpenOfflineFindTask";
    /**
     * Stored as a field so buildChannelInfo can read the external device id.
     */
    private final AccessoryOpenBean mParams;

    public ChildWatchOpenOfflineFindTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public ChannelInfo buildChannelInfo() {
        // Keeps whatever the base put in ChannelInfo and replaces only the intent and session id.
        ChannelInfo channelInfo = super.buildChannelInfo();
        // With package and action both set, the intent reaches only the named component in the
        // watch app.
        Intent intent = new Intent();
        intent.setPackage("com.imibaby.client");
        intent.setAction("com.xiaomi.finddevice.externalservice.IFindBinderChannel");
        channelInfo.setIntent(intent);
        // Session id comes from the external device id, linking the channel to this watch.
        channelInfo.setSessionId(mParams.getExternalDid());
        return channelInfo;
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
