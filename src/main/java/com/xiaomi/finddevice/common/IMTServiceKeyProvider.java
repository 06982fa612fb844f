/*
 * Contract for fetching the server-held key for a device FID; the two providers shown differ only
 * in the key usage they request.
 */
package com.xiaomi.finddevice.common;

import android.content.Context;

import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;

public interface IMTServiceKeyProvider {
    ServerProtocol.TZKey getKey(Context context, String fid)
            throws InterruptedException, IRequestManager.BadResponseException,
            IRequestManager.RequestException, IRequestManager.RequestPrepareException,
            IRequestManager.OperationFailedException, IOException;
}
