/*
 * Parcelable holder for an IRemoteDialogController. Only the controller's binder is written, and
 * reading turns that binder back into a local controller or a Proxy through Stub.asInterface.
 */
package com.xiaomi.account.remoteui;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDialogController implements Parcelable {
    public final IRemoteDialogController controller;

    /**
     * Parcel and Bundle readers use this to rebuild instances, and each created object reads
     * exactly one strong binder.
     */
    public static final Creator<RemoteDialogController> CREATOR = new Creator<RemoteDialogController>() {
        @Override // android.os.Parcelable.Creator
        public RemoteDialogController createFromParcel(Parcel in) {
            return new RemoteDialogController(in);
        }

        @Override // android.os.Parcelable.Creator
        public RemoteDialogController[] newArray(int size) {
            return new RemoteDialogController[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public RemoteDialogController(IRemoteDialogController controller) {
        this.controller = controller;
    }

    public RemoteDialogController(Parcel in) {
        this.controller = IRemoteDialogController.Stub.asInterface(in.readStrongBinder());
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(this.controller.asBinder());
    }
}
