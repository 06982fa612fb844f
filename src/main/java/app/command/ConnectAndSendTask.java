/*
 * Runs on the manager's executor as the first stage of each asynchronous send. It derives the
 * channel key from the intent's action and package. If no proxy is cached for that key, it binds
 * the service and defers a SendCmdRunnable until the connection arrives; otherwise it runs that
 * runnable at once. The request inputs are kept as final fields for the later stages and the
 * result callback to read.
 */
package app.command;

import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;
import protocol.spec.RequestSpecParams;
import callback.CommandCallback2;

/**
 *  第一阶段：编排。连接到指定的 Service，并绑定成功后提交发送任务
 */
public class ConnectAndSendTask implements Runnable {
    public final FindBinderChannelManager manager;
    public final ChannelInfo channelInfo;
    public final CommandCallback2 resultCallback;
    public final KeyInfo keyInfo;
    public final byte[] data;
    public final RequestSpecParams specParams;

    public ConnectAndSendTask(FindBinderChannelManager manager,
                              ChannelInfo channelInfo,
                              CommandCallback2 resultCallback,
                              KeyInfo keyInfo,
                              byte[] data,
                              RequestSpecParams specParams) {
        this.manager = manager;
        this.channelInfo = channelInfo;
        this.resultCallback = resultCallback;
        this.keyInfo = keyInfo;
        this.data = data;
        this.specParams = specParams;
    }

    @Override
    public void run() {
        String key = manager.buildKey(channelInfo.getIntent());

        // 创建发送命令的 Runnable
        Runnable sendCmd = new SendCmdRunnable(this, key);

        // 检查缓存并执行连接逻辑
        if (manager.channels.get(key) == null) {
            // Here the send waits for onServiceConnected, which stores the proxy and then runs
            // sendCmd on an executor thread.
            manager.bindChannel(channelInfo.getIntent(), key, sendCmd);
        } else {
            // A proxy is already cached, so the send runs directly on this executor thread.
            sendCmd.run();
        }
    }
}
