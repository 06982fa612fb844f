/*
 * Keeps one process-wide device-ID provider that callers read or replace through static methods.
 * By default, the ID is loaded from the settings store under the device-ID key.
 */
package account;

import android.content.Context;

import signalIcon.SettingKey;
import signalIcon.SettingsStore;

public final class DeviceIdProviders {
    public DeviceIdProviders() {
    }

    public static DeviceIdProvider getProvider() {
        return DeviceIdProviderHolder.getProvider();
    }

    public static void setProvider(DeviceIdProvider aProvider) {
        DeviceIdProviderHolder.setProvider(aProvider);
    }

    public interface DeviceIdProvider {
        public String getDeviceId(Context context);
    }

    public static class DeviceIdProviderHolder {
        /**
         * Volatile, so a provider set on one thread is seen by readers on other threads. Reads and
         * writes are not otherwise synchronized.
         */
        public static volatile DeviceIdProvider provider = new DefaultDeviceIdProvider();

        public static DeviceIdProvider getProvider() {
            return provider;
        }

        public static DeviceIdProvider setProvider(DeviceIdProvider newProvider) {
            provider = newProvider;
            return newProvider;
        }
    }

    public static final class DefaultDeviceIdProvider implements DeviceIdProvider {
        @Override
        public String getDeviceId(Context context) {
            // A null context yields a null ID instead of reaching the settings store.
            if (context == null) {
                return null;
            }

            return SettingsStore.loadValue(context, SettingKey.DEVICE_ID);
        }
    }
}
