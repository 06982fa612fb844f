/*
 * Carries out the send step for a ConnectAndSendTask: it looks up the bound proxy, takes a
 * reference on the key, builds the request Bundle and sends it across the binder with a
 * ChannelSendCallback. Build and remote failures are reported with -6003 and release the reference
 * directly.
 */
package app.command;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.finddevice.externalservice.IFindBinderChannel;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import app.proxy.Logger;

/**
 * 第二阶段：执行。获取引用计数，执行具体的 sendCmd，并严密管理 release
 */
public class SendCmdRunnable implements Runnable {

    public final ConnectAndSendTask task;
    public final String key;

    public SendCmdRunnable(ConnectAndSendTask task, String key) {
        this.task = task;
        this.key = key;
    }

    @Override
    public void run() {
        // 获取服务代理
        final IFindBinderChannel channel = task.manager.channels.get(key);
        // No reference has been taken yet, so this early return has nothing to release.
        if (channel == null) {
            Logger.warn("FindBinderChannelManager", "Service not found for key: " + key);
            task.resultCallback.onErrCode(null, null, null, -6003, "service not found");
            return;
        }

        try {
            // 增加引用计数：代表当前有正在执行的异步请求
            task.manager.acquireRef(key);

            Bundle findRequest = task.manager.buildFindRequest(task.channelInfo,task.keyInfo, task.data, task.specParams);
            // 使用 AtomicBoolean 标记回调只执行一次 release，防止重复回调导致计数器混乱
            final AtomicBoolean released = new AtomicBoolean(false);

            Logger.info("FindBinderChannelManager", "+++++++++++ service send +++++++++ ");
            // 跨进程调用
            // 调用具体的 AIDL 接口，传入回调处理结果
            channel.sendCmd(findRequest, new ChannelSendCallback(this, released));
        } catch (JSONException | GeneralSecurityException | IOException e) {
            Logger.warn("FindBinderChannelManager", "sendCmdInner error: " + e);
            task.resultCallback.onErrCode(null, null, null, -6003, e.getMessage());
            // The callback was never registered, so the reference is released here.
            task.manager.releaseRef(key);
        } catch (RemoteException e) {
            Logger.warn("FindBinderChannelManager", "sendCmdInner RemoteException: " + e);
            task.resultCallback.onErrCode(null, null, null, -6003, e.getMessage());
            task.manager.releaseRef(key);
        }
    }
}
