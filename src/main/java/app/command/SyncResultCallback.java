/*
 * Binder callback for the synchronous path. It parses the result into the task's shared
 * references, opens the latch for the thread waiting in buildRequest, then releases the key's
 * reference once. It follows this order whether parsing succeeds or fails.
 */
package app.command;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.finddevice.externalservice.IFindBinderChannelCallback;

import app.proxy.Logger;

/**
 * 封装同步回调
 */
public class SyncResultCallback extends IFindBinderChannelCallback.Stub {
    public final SyncSendTask task;

    public SyncResultCallback(SyncSendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        Logger.info("FindBinderChannelManager", "service sendCmd onResult start");
        // 解析逻辑
        task.manager.parseSyncResult(task.channelInfo, result, task.localData, task.response, task.rawResponse);
        // 无论成功失败，只要收到 AIDL 回调，就通知等待线程
        task.latch.countDown();
        // 释放引用计数
        task.manager.releaseOnce(task.key, task.released);
        Logger.info("FindBinderChannelManager", "service sendCmd onResult end");
    }
}
