/*
 * Child-watch open-find step that runs the inherited open flow over the watch app's channel. It
 * rebuilds the base ChannelInfo with an explicit intent and the accessory's external device id as
 * session id, the same channel setup as the info step.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import android.content.Intent;

import app.device.command.ChannelInfo;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;

/**
 * 创建寻回，通过手表应用的通道执行
 */
public class ChildWatchOpenFindTask extends AOpenAccessoryFindTask {
    private static final String TAG = "OpenAccessoryOperation_ChildWatchOpenFindTask";
    /**
     * Held as a field because buildChannelInfo needs the external device id.
     */
    private final AccessoryOpenBean mParams;

    public ChildWatchOpenFindTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public ChannelInfo buildChannelInfo() {
        // Reuses the base ChannelInfo so fields set there survive; only the intent and session id
        // change.
        ChannelInfo channelInfo = super.buildChannelInfo();
        // Package plus action pin the intent to one component in the watch app rather than any
        // handler of the action.
        Intent intent = new Intent();
        intent.setPackage("com.imibaby.client");
        intent.setAction("com.xiaomi.finddevice.externalservice.IFindBinderChannel");
        channelInfo.setIntent(intent);
        // The session id is the accessory's external device id, so the session is bound to this
        // watch.
        channelInfo.setSessionId(mParams.getExternalDid());
        return channelInfo;
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }

}
