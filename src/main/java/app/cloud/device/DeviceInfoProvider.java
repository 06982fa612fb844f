/*
 * Declares a device-information contract: a device id, capability and flag checks, SIM card info
 * lookups, and string or int properties, each chosen by an integer id.
 */
package app.cloud.device;

import sim.info.SimCardInfo;

public interface DeviceInfoProvider {
    String getDeviceId();

    @Deprecated
    String getLegacyDeviceId();

    boolean hasCapability(int id);

    boolean isEnabled();

    SimCardInfo getDeviceInfo(int id);

    SimCardInfo getDeviceInfoForSlot(int id);

    int getVersion();
    String getStringProperty(int id);
    int getIntProperty(int id);
    boolean hasFlag(int id);
    boolean isSupportedFeature(String feature);
    int getIntPropertyAlt(int id);
}
