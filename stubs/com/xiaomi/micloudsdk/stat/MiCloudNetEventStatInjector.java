// Stand-in for the cloud SDK singleton com.xiaomi.micloudsdk.stat.MiCloudNetEventStatInjector, where
// an app registers the callback that receives the SDK's network statistics. The SDK's network
// layer is not on the host, so no records are produced; init keeps the callback as the SDK would.
package com.xiaomi.micloudsdk.stat;

public class MiCloudNetEventStatInjector {
    private static final MiCloudNetEventStatInjector INSTANCE = new MiCloudNetEventStatInjector();

    private volatile IMiCloudNetEventStatCallback callback;

    public static MiCloudNetEventStatInjector getInstance() {
        return INSTANCE;
    }

    public void init(IMiCloudNetEventStatCallback callback) {
        this.callback = callback;
    }
}
