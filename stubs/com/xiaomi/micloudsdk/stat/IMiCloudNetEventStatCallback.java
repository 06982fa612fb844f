// Stand-in for the cloud SDK interface com.xiaomi.micloudsdk.stat.IMiCloudNetEventStatCallback: the
// listener that MiCloudNetEventStatInjector hands each network success or failure record to.
package com.xiaomi.micloudsdk.stat;

public interface IMiCloudNetEventStatCallback {

    void onAddNetFailedEvent(NetFailedStatParam statParam);

    void onAddNetSuccessEvent(NetSuccessStatParam statParam);
}
