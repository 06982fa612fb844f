// Stand-in for ARCore's install-service callback interface (outside code): the install service
// reports status updates and the end of an install session as Bundles.
package com.google.ar.core.dependencies;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface InstallServiceCallback extends IInterface {
    void onStatusUpdate(Bundle bundle) throws RemoteException;

    void onSessionEnd(Bundle bundle) throws RemoteException;
}
