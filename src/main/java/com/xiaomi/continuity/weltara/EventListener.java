package com.xiaomi.continuity.weltara;

import android.os.IInterface;

/**
 * Binder listener for service events matching an IntentFilter. WeltaRaManager passes it to the
 * service as is (no adapter), so it travels as its binder.
 */
public interface EventListener extends IInterface {
}
