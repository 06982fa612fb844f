/*
 * Decodes incoming binder transactions for an install-service callback and routes them to abstract
 * handlers. Codes 1 and 2 each read one Bundle, check the parcel, then call onStatusUpdate or
 * onSessionEnd. Code 3 reads and checks a Bundle and calls no handler. Any other code returns
 * false.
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
        super("com.google.android.play.core.install.protocol.IInstallServiceCallback");
    }

    /**
     * Returning true marks the code as handled, including code 3, whose Bundle is read but passed
     * to no handler.
     */
    @Override
    public final boolean onTransact(int i, Parcel parcel) throws RemoteException
    {
        if (i == 1)
        {
            Bundle bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
            ParcelHelper.checkNoDataAvail(parcel);
            onStatusUpdate(bundle);
        }
        else if (i != 2)
        {
            if (i != 3)
            {
                return false;
            }
            Bundle bundle2 = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
            ParcelHelper.checkNoDataAvail(parcel);
        }
        else
        {
            Bundle bundle3 = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
            ParcelHelper.checkNoDataAvail(parcel);
            onSessionEnd(bundle3);
        }
        return true;
    }
}
