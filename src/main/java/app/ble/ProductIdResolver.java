package app.ble;

import app.storage.CloudKeyStore;

/**
 * The product id a scan recorded for a device address, or -1 when none is known.
 */
public final class ProductIdResolver {
    private ProductIdResolver() {
    }

    public static int getProductId(String mac) {
        Integer pid = CloudKeyStore.getProductId(mac);
        return pid == null ? -1 : pid;
    }
}
