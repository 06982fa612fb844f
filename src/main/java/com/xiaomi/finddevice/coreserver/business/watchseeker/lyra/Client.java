package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state for one end of the link; subclasses persist it as JSON in preferences and restore
 * it through initByCache.
 */
public abstract class Client {
    /**
     * 消息版本号
     */
    public int version;
    /**
     * 设备 id
     */
    public String did;
    /**
     * Not written by initBySelf in either subclass; it is only set from the cache or by callers.
     */
    public String lyraId;
    /**
     * 该设备支持的协议码列表
     */
    public List<Integer> supportMsg = new ArrayList<>();
    /**
     * 该设备是否在线
     */
    public boolean isOnline = false;

    /**
     * hyperOs 版本
     */
    public String appVersion;

    /**
     * rom 版本, exchanged in the hand-shake message
     */
    public String romVersion;

    /**
     * 设备名
     */
    public String modeName;

    /**
     * 用 SP 中缓存的值初始化
     */
    public abstract void initByCache();

    /**
     * 用本机信息初始化
     */
    public abstract void initBySelf();

    /**
     * 将 内存中的值更新到 SP 中
     */
    public abstract void refreshCache();

}
