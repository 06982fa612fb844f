package com.xiaomi.finddevice.coreserver.business.location;

/**
 * 定位客户端接口，定义定位相关操作方法
 */
public interface FindDeviceLocationClient {

    /**
     * 获取当前使用的定位类型
     *
     * @return 当前的定位类型枚举值
     */
    LocateType getLocateType();

    /**
     * 注册定位监听器并启动定位服务
     *
     * @param listener 要注册的监听器
     * @throws CTANotAgreeException 如果未同意CTA则抛出此异常
     */
    void registerListenerAndStartLocation(FindDeviceLocationListener listener) throws CTANotAgreeException;

    /**
     * 注销定位监听器
     *
     * @param listener 要注销的监听器
     */
    void unRegisterListener(FindDeviceLocationListener listener);

    /**
     * 阻塞式获取当前位置（会阻塞调用线程直到获取到位置或超时）
     *
     * @return 定位结果数据实体
     * @throws LocationTimeoutException 如果定位超时则抛出此异常
     * @throws InterruptedException     如果线程被中断则抛出此异常
     * @throws CTANotAgreeException     如果未同意CTA则抛出此异常
     */
    LocationResult blockingGetLocation() throws LocationTimeoutException, InterruptedException, CTANotAgreeException;

    /**
     * 设置定位时间间隔
     *
     * @param interval 新的定位时间间隔（单位：毫秒）
     * @param forcible 是否强制使用此间隔时间
     */
    void setLocationInterval(long interval, boolean forcible);

}
