// Stand-in for the cloud SDK record com.xiaomi.micloudsdk.stat.NetSuccessStatParam: one successful
// network request, sent on as an intent extra (hence Serializable). The SDK fills it; the code only
// passes it along.
package com.xiaomi.micloudsdk.stat;

import java.io.Serializable;

public class NetSuccessStatParam implements Serializable {
}
