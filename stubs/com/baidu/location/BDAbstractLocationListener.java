// Stand-in for com.baidu.location.BDAbstractLocationListener of the Baidu location SDK (outside code the
// tree lacks).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
