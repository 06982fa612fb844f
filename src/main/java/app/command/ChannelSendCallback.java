/*
 * Binder callback for the asynchronous send path. When the remote service reports a result, it
 * passes the bundle, the originating task's channel, key info and result callback to
 * FindBinderChannelManager.handleAsyncResult. It also passes the shared released flag, so the
 * key's reference count drops at most once for this request.
 */
package app.command;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.finddevice.externalservice.IFindBinderChannelCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import app.proxy.Logger;

/**
 * 处理服务端返回的结果
 */
public class ChannelSendCallback extends IFindBinderChannelCallback.Stub {
    public final SendCmdRunnable sendCmdRunnable;
    /**
     * Created per request by SendCmdRunnable; whoever first flips it to true performs the single
     * release.
     */
    public final AtomicBoolean released;

    public ChannelSendCallback(SendCmdRunnable sendCmdRunnable, AtomicBoolean released) {
        this.sendCmdRunnable = sendCmdRunnable;
        this.released = released;
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        Logger.info("FindBinderChannelManager", "service sendCmd onResult");
        ConnectAndSendTask task = sendCmdRunnable.task;
        // 调用 Manager 统一处理响应逻辑
        task.manager.handleAsyncResult(task.channelInfo, task.keyInfo, result, task.resultCallback, sendCmdRunnable.key, released);
    }
}
