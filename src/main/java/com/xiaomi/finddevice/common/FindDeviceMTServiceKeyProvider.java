/*
 * Asks the server for the key it holds for one device FID, requesting FIND usage, through a
 * ServerProtocol obtained with a NULL device credential provider. One shared instance is handed
 * out by get.
 */
package com.xiaomi.finddevice.common;

import android.content.Context;

import com.xiaomi.finddevice.v2.NULLDeviceCredentialProvider;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;

public class FindDeviceMTServiceKeyProvider implements IMTServiceKeyProvider {

    private static FindDeviceMTServiceKeyProvider sInstance = new FindDeviceMTServiceKeyProvider();

    public static FindDeviceMTServiceKeyProvider get() {
        return sInstance;
    }

    @Override
    public ServerProtocol.TZKey getKey(Context ctx, String fid) throws
            InterruptedException, IRequestManager.BadResponseException,
            IRequestManager.RequestException, IRequestManager.RequestPrepareException,
            IRequestManager.OperationFailedException, IOException {
        // Left null until obtain returns, so the finally block releases only a protocol object
        // that was actually obtained, whether key returns or throws.
        ServerProtocol server = null;
        try {
            server = ServerProtocol.obtain(ctx, new NULLDeviceCredentialProvider());
            return server.key(fid, ServerProtocol.TZKeyUsage.FIND);
        } finally {
            if (server != null) {
                server.release();
            }
        }
    }
}
