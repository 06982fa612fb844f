/*
 * A Binder interface for a service-token UI response. Stub.asInterface resolves a binder to a
 * local implementation in the same process, or wraps it in a Proxy otherwise. Proxy only holds the
 * remote binder and declares no transaction methods.
 */
package com.xiaomi.passport.servicetoken;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IServiceTokenUIResponse extends IInterface {
    public static abstract class Stub extends Binder implements IServiceTokenUIResponse {
        public static IServiceTokenUIResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result requires this descriptor to match the one a local implementation
            // registers on the binder.
            IInterface ii = binder.queryLocalInterface("com.xiaomi.passport.servicetoken.IServiceTokenUIResponse");
            if (ii != null && (ii instanceof IServiceTokenUIResponse)) {
                return (IServiceTokenUIResponse) ii;
            }
            // Binders from other processes, or those with no matching local interface, get
            // wrapped.
            return new Proxy(binder);
        }

        private static class Proxy implements IServiceTokenUIResponse {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
