// Stand-in for the cloud SDK record com.xiaomi.micloudsdk.stat.NetFailedStatParam: one failed
// network request, sent on as an intent extra (hence Serializable). The SDK fills it; the code only
// passes it along.
package com.xiaomi.micloudsdk.stat;

import java.io.Serializable;

public class NetFailedStatParam implements Serializable {
}
