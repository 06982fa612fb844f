/*
 * Base class for a binder callback that turns incoming transactions into calls on the
 * InstallServiceCallback methods, reading one Bundle per call.
 */
package com.google.ar.core.dependencies;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Virtual-dispatch base class for IInstallServiceCallback.
 */
public abstract class InstallServiceCallbackStub extends ProtocolBinder implements InstallServiceCallback
{

    public InstallServiceCallbackStub()
    {
        // The descriptor string is passed to the base binder and has to match the one the remote
        // side uses.
        super("com.google.android.play.core.install.protocol.IInstallServiceCallback");
    }

    @Override
    public final boolean onTransact(int code, Parcel data) throws RemoteException
    {
        // Code 1 goes to onStatusUpdate and code 2 to onSessionEnd. Code 3 reads and checks its
        // Bundle but calls nothing. Any other code returns false, so the transaction is reported
        // as not handled.
        if (code == 1)
        {
            Bundle bundle = ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.checkNoDataAvail(data);
            onStatusUpdate(bundle);
        }
        else if (code != 2)
        {
            if (code != 3)
            {
                return false;
            }
            Bundle bundle = ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.checkNoDataAvail(data);
        }
        else
        {
            Bundle bundle = ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.checkNoDataAvail(data);
            onSessionEnd(bundle);
        }
        return true;
    }
}
