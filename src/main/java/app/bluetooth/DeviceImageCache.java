/*
 * Keeps a process-wide map from composite keys to image URLs for devices and sharers.
 * cacheAllImageUrls fills it from an FDevice, either with one icon URL stored for component "0"
 * both online and offline, or with separate online and offline URLs for each component.
 * getImageUrl later rebuilds the same key to look a URL up. Share entries are keyed by the
 * sharer's userId alone.
 */
package app.bluetooth;

import android.text.TextUtils;

import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceNameAndImage;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.ShareInfo;

import app.proxy.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceImageCache {
    /**
     * Entries are only added or overwritten here; nothing in this class removes them.
     */
    public static Map<String, String> IMAGE_URL_CACHE = new HashMap();

    public static void putComponentInfo(Map map, ComponentInfo componentInfo) {
        map.put(componentInfo.getComponentId(), componentInfo);
    }

    /**
     * Rebuilds the id-to-info map on every call. Duplicate ids keep the last entry, and a null or
     * empty list gives null.
     */
    public static ComponentInfo findComponentInfo(FDevice fDevice, String componentId) {
        List<ComponentInfo> componentInfo = fDevice.getComponentInfo();
        HashMap map = new HashMap();
        if (componentInfo != null && !componentInfo.isEmpty()) {
            componentInfo.forEach(info -> putComponentInfo(map, info));
        }
        return (ComponentInfo) map.get(componentId);
    }

    /**
     * For example, fid "f1", userId "u1", component "2" and online true give the key
     * "f1;u1;2;true".
     */
    public static String buildImageKey(FDevice fDevice, String componentId, boolean online) {
        return fDevice.getFid() + ";" + fDevice.getUserId() + ";" + componentId + ";" + online;
    }

    public static String buildShareKey(ShareInfo shareInfo) {
        return shareInfo.getUserId();
    }

    /**
     * When the component is unknown, the lookup uses the online key.
     */
    public static String getImageUrl(FDevice fDevice, String componentId) {
        ComponentInfo componentInfo = findComponentInfo(fDevice, componentId);
        if (componentInfo == null) {
            return getCachedUrl(buildImageKey(fDevice, componentId, true));
        }
        return getCachedUrl(buildImageKey(fDevice, componentId, componentInfo.getOnline()));
    }

    public static String getShareImageUrl(ShareInfo shareInfo) {
        return getCachedUrl(shareInfo.getUserId());
    }

    public static String getCachedUrl(String key) {
        return IMAGE_URL_CACHE.get(key);
    }

    /**
     * The custom icon is read only for device types listed in DeviceNameUtils.DEVICE_TYPE_NAMES.
     * Any exception along that getter chain is logged and leaves iconUrl empty, which falls
     * through to the per-component name-and-image map.
     */
    public static void cacheAllImageUrls(FDevice fDevice) {
        String iconUrl = "";
        if (DeviceNameUtils.DEVICE_TYPE_NAMES.containsKey(fDevice.getDeviceType())) {
            try {
                iconUrl = fDevice.getAccessoryDeviceInfo().getCustomInfo().getIconUrl();
            } catch (Exception e) {
                Logger.warn(e);
                Logger.warn("saveAllImageUrls error " + e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            putImageUrl(buildImageKey(fDevice, "0", true), iconUrl);
            putImageUrl(buildImageKey(fDevice, "0", false), iconUrl);
        } else {
            fDevice.getNameAndImage().getMap().forEach((componentId, nameAndImage) -> cacheNameAndImage(fDevice, componentId, nameAndImage));
        }
    }

    /**
     * Skips null entries. Null URLs inside an entry are still stored under their keys.
     */
    public static void cacheNameAndImage(FDevice fDevice, Integer componentId, DeviceNameAndImage deviceNameAndImage) {
        if (deviceNameAndImage == null) {
            Logger.warn("ImageUrlUtil deviceNameAndImage is null for componentId: " + componentId);
            return;
        }
        String imageUrl = deviceNameAndImage.getImageUrl();
        String offlineImageUrl = deviceNameAndImage.getOfflineImageUrl();
        putImageUrl(buildImageKey(fDevice, String.valueOf(componentId), true), imageUrl);
        putImageUrl(buildImageKey(fDevice, String.valueOf(componentId), false), offlineImageUrl);
    }

    public static void cacheShareImageUrl(ShareInfo shareInfo) {
        putImageUrl(buildShareKey(shareInfo), shareInfo.getIcon());
    }

    public static void putImageUrl(String key, String url) {
        IMAGE_URL_CACHE.put(key, url);
    }
}
