/*
 * Chooses an IMTService backend once, at construction, and forwards readKey, getFid2 and verifyKey
 * to it unchanged, including any ServiceException. AIDL is preferred; HIDL is used only when AIDL
 * is absent at the moment of a check.
 */
package app.telephony;

import finddevice.ServiceClient;

import app.proxy.Logger;

import java.util.HashSet;
import java.util.Set;

public final class MTServiceImpl extends ServiceClient {

    public static final Set<String> KNOWN_DEVICES = new HashSet<>();

    static {
        KNOWN_DEVICES.add("shennong");
        KNOWN_DEVICES.add("houji");

        KNOWN_DEVICES.add("dijun");
        KNOWN_DEVICES.add("jinghu");
        KNOWN_DEVICES.add("violin");
    }

    public final ServiceClient impl;

    /**
     * Blocks until either backend is found, checking AIDL first each second; interrupts are logged
     * and polling continues. The early return keeps the final impl from being assigned twice.
     */
    public MTServiceImpl() {
        while (!AidlMtService.isAidlServiceAvailable()) {
            if (HidlMtService.isHidlServiceAvailable()) {
                impl = new HidlMtService();
                Logger.info("MTServiceImpl: use HIDL (Below34)");
                return;
            }

            Logger.warn("MTServiceImpl need retry to get service");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.warn("MTServiceImpl interrupted while waiting service", e);
            }
        }

        impl = new AidlMtService();
        Logger.info("MTServiceImpl: use AIDL (Above34)");
    }

    @Override
    public String readKey(int keyType, String dataInHex) throws ServiceException {
        return impl.readKey(keyType, dataInHex);
    }

    @Override
    public String getFid2() throws ServiceException {
        return impl.getFid2();
    }

    @Override
    public int verifyKey(String es, String sign) throws ServiceException {
        return impl.verifyKey(es, sign);
    }
}
