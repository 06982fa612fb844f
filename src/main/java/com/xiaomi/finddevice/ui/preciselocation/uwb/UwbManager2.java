package com.xiaomi.finddevice.ui.preciselocation.uwb;

import androidx.annotation.CallSuper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.belsadex.UwbErrorCode;

/**
 * UWB 管理器接口
 */
public interface UwbManager2 {

    /**
     * 初始化 UWB 服务
     */
    @CallSuper
    void init();

    /**
     * 启用或禁用测距功能
     *
     * @param enable true 表示启用，false 表示禁用
     */
    @CallSuper
    boolean enableRanging(boolean enable);

    /**
     * 释放 UWB 资源
     */
    void release();

    /**
     * 更新 UWB 定位数据
     *
     * @param callback 数据接收回调
     */
    @CallSuper
    void onProximityUpdate(@NonNull MiProximityManager.StateListener listener);

    /**
     * 销毁 UWB 服务
     */
    @CallSuper
    void destroy();

    /**
     * 检查 UWB 服务是否可用
     *
     * @return true 表示可用，false 表示不可用
     */
    boolean isAvailable();

    /**
     * 启动
     */
    @CallSuper
    void start();

    /**
     * 停止
     */
    @CallSuper
    void stop();

    public interface OnDataReceiveListener {
        /**
         * 当 UWB 数据可用时调用
         *
         * @param uwbErrorCode 错误码
         * @param latitude     纬度，可能为 null
         * @param longitude    经度，可能为 null
         */
        void onReceiveData(@NonNull UwbErrorCode uwbErrorCode, @Nullable Double latitude, @Nullable Double longitude);

        /**
         * Static helper for calling onReceiveData with optional arguments. Each bit set in mask
         * replaces that argument with null: 0x2 clears latitude and 0x4 clears longitude, so a
         * mask of 6 passes both as null.
         */
        final class DefaultImpls {
            public static void onReceiveData(OnDataReceiveListener listener,
                                             @NonNull UwbErrorCode uwbErrorCode,
                                             @Nullable Double latitude,
                                             @Nullable Double longitude,
                                             int mask,
                                             Object defaultArgs) {
                // Any non-null defaultArgs is rejected outright, and the listener is never called
                // in that case.
                if (defaultArgs != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onReceiveData");
                } else {
                    if ((mask & 0x2) != 0) {
                        latitude = null;
                    }

                    if ((mask & 0x4) != 0) {
                        longitude = null;
                    }

                    listener.onReceiveData(uwbErrorCode, latitude, longitude);
                }
            }
        }
    }
}
