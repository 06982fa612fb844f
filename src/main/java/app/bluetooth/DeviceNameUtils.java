/*
 * Resolves a display name for a find-device entry. It prefers a tag's custom name, then the
 * device's own name, then a model name localized for the default locale. getDeviceName3 holds the
 * lookup chain. getDeviceNameForDevice and getDeviceNameByFid wrap it: each builds a
 * DeviceWithComponent and turns any exception into an empty string. Failed lookups return an empty
 * string rather than null.
 */
package app.bluetooth;

import android.text.TextUtils;

import app.proxy.Logger;

import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.DeviceNameAndImage;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.TagResBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceNameUtils {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en-US", "bo-CN", "zh-TW", "ug-CN", "zh-CN");
    // Device types whose name is taken from the accessory's custom info
    public static final Map<String, String> DEVICE_TYPE_NAMES = new HashMap();

    static {
        DEVICE_TYPE_NAMES.put("mi_tag", "TAG");
    }

    public static String getDeviceName3(DeviceWithComponent deviceWithComponent) {
        String name;
        if (deviceWithComponent == null) {
            return "";
        }
        if (deviceWithComponent.getDevice() == null) {
            return "";
        }
        String deviceType = deviceWithComponent.getDevice().getDeviceType();
        // Only types present as keys, here only mi_tag, read the custom name. Any getter in the
        // chain can throw on a missing part, which is logged and treated as no name.
        if (DEVICE_TYPE_NAMES.containsKey(deviceType)) {
            try {
                name = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getCustomInfo().getName();
            } catch (Exception e) {
                Logger.log(e);
                Logger.log("getDeviceName error " + e.getMessage());
                name = "";
            }
        } else {
            name = "";
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // Hyphens are removed, so zh-CN becomes zhCN. The model-name map is looked up with this
        // form, unlike in getTagName, which keeps the hyphen.
        String languageTag = Locale.getDefault().toLanguageTag().replaceAll("-", "");
        // The component id is parsed as an int key. A non-numeric id throws NumberFormatException,
        // which the wrappers catch.
        DeviceNameAndImage deviceNameAndImage = deviceWithComponent.getDevice().getNameAndImage().getMap().get(Integer.parseInt(deviceWithComponent.getComponentId()));
        if (deviceNameAndImage == null) {
            Logger.log("LanguageUtil getDeviceName deviceNameAndImage is null");
            return "";
        }
        // The device's own name is checked only after the entry is found, so a missing entry
        // yields an empty string even when a device name is set.
        if (!TextUtils.isEmpty(deviceWithComponent.getDevice().getDeviceName())) {
            return deviceWithComponent.getDevice().getDeviceName();
        }
        String modelName = deviceNameAndImage.getModelName().get(languageTag);
        // Falls back to the default model name when the locale has no entry or an empty one.
        return (modelName == null || modelName.isEmpty()) ? deviceNameAndImage.getDefaultModelName() : modelName;
    }

    public static String getDeviceNameForDevice(FDevice fDevice) {
        try {
            // Uses component id "0" as the key into the name-and-image map.
            return getDeviceName3(new DeviceWithComponent("0", fDevice));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceNameByFid(String fid, String componentId) {
        try {
            // Reloads local data on each call and takes the first device whose fid matches. A null
            // fid throws inside matchesFid and ends in the catch, returning an empty string.
            List<FDevice> devices = DeviceDataManager.INSTANCE.loadLocalData();
            FDevice fDevice = devices.stream().filter(device -> matchesFid(fid, device)).findFirst().orElse(null);
            if (fDevice != null) {
                return getDeviceName3(new DeviceWithComponent(componentId, fDevice));
            }
            Logger.log("fDevices is null, can't get name!");
            return "";
        } catch (Exception e) {
            Logger.log(e.getMessage());
            Logger.log(e);
            return "";
        }
    }

    public static String getTagName(TagResBean tagResBean) {
        // Keeps the hyphenated tag, such as en-US, as the key and returns an empty string when it
        // is absent. A null tagResBean throws NullPointerException.
        String languageTag = Locale.getDefault().toLanguageTag();
        String name = tagResBean.getNameMap().get(languageTag);
        return name == null ? "" : name;
    }

    public static boolean matchesFid(String fid, FDevice fDevice) {
        return fid.equals(fDevice.getFid());
    }

    /**
     * Gives the same result as the inline replaceAll in getDeviceName3, for example bo-CN becomes
     * boCN.
     */
    public static String stripHyphens(String str) {
        return str.replace("-", "");
    }
}
