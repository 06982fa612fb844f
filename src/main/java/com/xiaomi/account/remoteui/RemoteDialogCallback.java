/*
 * Wraps an IRemoteDialogCallback so it can travel inside a Parcel or Bundle as a Parcelable. Only
 * its binder is written, and the interface is rebuilt from that binder on read.
 */
package com.xiaomi.account.remoteui;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDialogCallback implements Parcelable {
    public final IRemoteDialogCallback callback;

    public static final Creator<RemoteDialogCallback> CREATOR = new Creator<RemoteDialogCallback>() {
        @Override // android.os.Parcelable.Creator
        public RemoteDialogCallback createFromParcel(Parcel in) {
            return new RemoteDialogCallback(in);
        }

        @Override // android.os.Parcelable.Creator
        public RemoteDialogCallback[] newArray(int size) {
            return new RemoteDialogCallback[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public RemoteDialogCallback(IRemoteDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * A read in the same process gives back the original Stub, a read from another process gives a
     * Proxy, and a null binder gives a null callback.
     */
    public RemoteDialogCallback(Parcel in) {
        this.callback = IRemoteDialogCallback.Stub.asInterface(in.readStrongBinder());
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(this.callback.asBinder());
    }
}
