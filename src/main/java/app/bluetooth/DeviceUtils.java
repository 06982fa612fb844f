package app.bluetooth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.finddevice.protocol.FDevice;

import java.io.File;
import java.util.List;

/**
 * Facts about this phone (model, name, form factor, installed packages) and about the commands a
 * found device accepts.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Market name of this phone, or the build model when the property is unset. */
    public static String getDeviceModel() {
        String marketName = SystemProperties.get("ro.product.marketname", "");
        return TextUtils.isEmpty(marketName) ? Build.MODEL : marketName;
    }

    /** The name the user gave this phone, or the build model when none is set. */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTablet() {
        String characteristics = SystemProperties.get("ro.build.characteristics", "");
        return characteristics != null && characteristics.contains("tablet");
    }

    public static boolean isFlipDevice() {
        return com.xiaomi.finddevice.v2.utils.DeviceUtils.isFlipDevice();
    }

    public static boolean supportsCancelWipeCommand(FDevice device) {
        return supportsCommand(device, FindDeviceEnums.CommandType.CANCEL_WIPE);
    }

    public static boolean supportsUnlockCommand(FDevice device) {
        return supportsCommand(device, FindDeviceEnums.CommandType.UNLOCK);
    }

    private static boolean supportsCommand(FDevice device, FindDeviceEnums.CommandType type) {
        if (device == null) {
            return false;
        }
        List<Integer> commands = device.getSupportCommand();
        return commands != null && commands.contains(type.getCode());
    }
}
