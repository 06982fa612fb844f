/*
 * Callback base where subclasses must handle fixes, while errors are ignored unless overridden.
 */
package com.xiaomi.finddevice.coreserver.business.location;

public abstract class FindDeviceLocationListener {

    public abstract void onReceiveLocation(LocationResult location);

    public void onLocationError(String errorMsg) {

    }

}
