/*
 * Same lookup as the FIND key provider, but it requests the key for SDK usage from a protocol
 * object obtained with a NULL credential provider. One shared instance is handed out by get.
 */
package com.xiaomi.finddevice.common;

import android.content.Context;

import com.xiaomi.finddevice.v2.NULLDeviceCredentialProvider;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;

public class SDKMTServiceKeyProvider implements IMTServiceKeyProvider {

    private static SDKMTServiceKeyProvider sInstance = new SDKMTServiceKeyProvider();

    public static SDKMTServiceKeyProvider get() {
        return sInstance;
    }

    @Override
    public ServerProtocol.TZKey getKey(Context ctx, String fid) throws
            InterruptedException, IRequestManager.BadResponseException,
            IRequestManager.RequestException, IRequestManager.RequestPrepareException,
            IRequestManager.OperationFailedException, IOException {
        // Null until obtain returns, so release in the finally block is called only on an object
        // that exists, even when key throws.
        ServerProtocol server = null;
        try {
            server = ServerProtocol.obtain(ctx, new NULLDeviceCredentialProvider());
            return server.key(fid, ServerProtocol.TZKeyUsage.SDK);
        } finally {
            if (server != null) {
                server.release();
            }
        }
    }
}
