/*
 * Holds one fixed, ordered list of interceptors and fans each successful accessory open out to all
 * of them, through two separate dispatch calls for data work and UI work. The instance is a lazily
 * created singleton, and the list is filled only in the constructor and never changed afterwards.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.interceptor;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;

import java.util.ArrayList;
import java.util.List;

import app.proxy.Logger;

/**
 * 对开启操作通知的回调做拦截处理
 */
public class OpenSuccessManager {
    private static final String TAG = "OpenAccessoryOperation_OpenSuccessManager";
    /**
     * The volatile keyword lets the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile OpenSuccessManager instance;
    private final List<OpenSuccessInterceptor> interceptorList = new ArrayList<>();

    private OpenSuccessManager() {
        // The order here is the order of dispatch: list sync, EID update, bind report, then the
        // tag first-bind task.
        interceptorList.add(new DataSyncInterceptor());
        interceptorList.add(new EidReportInterceptor());
        interceptorList.add(new DeviceBindInterceptor());
        interceptorList.add(new TagFirstBindInterceptor());
    }

    public static OpenSuccessManager getInstance() {
        if (instance == null) {
            synchronized (OpenSuccessManager.class) {
                if (instance == null) {
                    instance = new OpenSuccessManager();
                }
            }
        }
        return instance;
    }

    public void dispatchHandleData(AccessoryOpenBean params) {
        for (OpenSuccessInterceptor interceptor : interceptorList) {
            try {
                interceptor.onHandleData(params);
            } catch (Exception e) {
                Logger.error(TAG, "dispatchHandleData error: " + e);
            }
        }
    }

    public void dispatchHandleUI(AccessoryOpenBean params) {
        for (OpenSuccessInterceptor interceptor : interceptorList) {
            try {
                interceptor.onHandleUI(params);
            } catch (Exception e) {
                Logger.error(TAG, "dispatchHandleUI error: " + e);
            }
        }
    }
}
