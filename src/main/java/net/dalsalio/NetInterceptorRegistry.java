/*
 * Lazily created singleton that logs each registration and hands the interceptor to the shared
 * NetworkManager. Double-checked locking on the volatile sInstance builds only one registry, and
 * the registry itself stores no interceptors.
 */
package net.dalsalio;

import auth.NetworkManager;
import logging.LogCategory;
import logging.Logger2;

public class NetInterceptorRegistry {
    public static volatile NetInterceptorRegistry sInstance;

    public static NetInterceptorRegistry getInstance() {
        if (sInstance == null) {
            synchronized (NetInterceptorRegistry.class) {
                if (sInstance == null) {
                    sInstance = new NetInterceptorRegistry();
                }
            }
        }
        return sInstance;
    }

    public void addIntercept(NetInterceptor interceptor) {
        Logger2.print(LogCategory.NETWORK, "MiJiaNetworkIntercept", "addMiJiaNetworkIntercept");
        NetworkManager.getInstance().addInterceptor(interceptor);
    }
}
