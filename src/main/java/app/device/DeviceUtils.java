/*
 * Static helpers for the device layer: reading storage, battery, lock and connection state from
 * Android system services, classifying region codes, decoding a big-endian timestamp from a
 * packet, issuing sequence numbers and logging long strings in chunks. The only mutable state is
 * sequenceCounter, which nextSequenceNo alone touches here; each other helper works only on its
 * arguments and the services it queries.
 */
package app.device;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserManager;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.proxy.Logger;

import wearable.protocol.Region;

@RequiresApi(api = Build.VERSION_CODES.P)
public class DeviceUtils {

    public static final String LOG_TAG = "Utils";
    /**
     * Created lazily inside nextSequenceNo, which holds the class lock, so concurrent callers
     * share a single counter.
     */
    public static AtomicInteger sequenceCounter;


    /**
     * Free bytes on the data partition, as StatFs reports for Environment.getDataDirectory().
     */
    public static long getAvailableStorageBytes() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        return stats.getAvailableBytes();
    }

    /**
     * BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Unless disableAdjust is set, any type other than 0 and 7 that shares at least one bit with
     * Region.BOX's code collapses to exactly that code; every other type comes back unchanged.
     */
    public static int adjustDeviceType(boolean disableAdjust, int deviceType) {
        if (!disableAdjust) {
            if (deviceType != 0 && deviceType != 7 && (deviceType & Region.BOX.getCode()) != 0) {
                return Region.BOX.getCode();
            }
        }

        return deviceType;
    }

    // 从偏移5处读取8字节大端时间戳
    public static long parseTimestamp(byte[] packet) {
        final byte[] tsBuf;
        ByteBuffer buffer;

        // Needs at least 15 bytes even though only bytes 5 through 12 are read; null or shorter
        // packets yield 0, the same as a real zero timestamp.
        if (packet == null || packet.length < 15) {
            return 0L;
        }

        tsBuf = new byte[8];
        // Example: bytes 5 to 12 of 00 00 00 00 00 00 01 02 decode to 0x0102, which is 258, most
        // significant byte first.
        System.arraycopy(packet, 5, tsBuf, 0, 8);
        buffer = ByteBuffer.wrap(tsBuf);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getLong();
    }

    /**
     * The counter starts at 1 and is incremented before use, so the first result is 2. On reaching
     * 0x7FFFFFF5 it resets and again returns 2, so results stay within 2 to 0x7FFFFFF4 and never
     * overflow Integer.MAX_VALUE.
     */
    public static synchronized int nextSequenceNo() {
        int seq;

        if (sequenceCounter == null) {
            sequenceCounter = new AtomicInteger(1);
        }
        seq = sequenceCounter.incrementAndGet();
        if (seq >= 0x7FFFFFF5) {
            sequenceCounter.set(1);
            seq = sequenceCounter.incrementAndGet();
        }
        Logger.info(LOG_TAG + ".getSequenceNo=" + seq);

        return seq;
    }

    public static boolean isDeviceConnected(final BluetoothDevice device) {
        boolean ret = false;
        Method method;

        if (device != null) {
            try {
                // isConnected is a hidden BluetoothDevice method reached by reflection. Any
                // failure, such as a missing method or a denied call, is logged and reported as
                // not connected, and a null device also gives false.
                method = BluetoothDevice.class.getDeclaredMethod("isConnected", new Class[0]);
                method.setAccessible(true);
                ret = ((Boolean) method.invoke(device, new Object[0])).booleanValue();
            } catch (Exception e) {
                Logger.error(LOG_TAG, "invoke isConnected exception", e);
            }
        }

        return ret;
    }

    public static boolean isDeviceUnlocked(Context context) {
        boolean bRet = false;
        UserManager userManager = ((UserManager) context.getSystemService(Context.USER_SERVICE));

        if (userManager != null) {
            // isUserUnlocked reports whether the user's credential-encrypted storage is unlocked,
            // not the screen state; isScreenLocked covers the keyguard.
            bRet = userManager.isUserUnlocked();
        }
        Logger.info(LOG_TAG, LOG_TAG + ".isDeviceUnlocked=" + bRet);

        return bRet;
    }

    public static boolean isMainProcess(Context context, String processName) {
        final String packageName = context.getPackageName();
        // The main process is the one named exactly after the package; a null processName counts
        // as not main.
        boolean isIt = (processName != null && processName.equals(packageName));
        Logger.info(LOG_TAG + ".isMainProcess=" + isIt + " processName=" + processName);

        return isIt;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (km != null) {
            // A missing KeyguardManager is reported as not locked.
            return km.isKeyguardLocked();
        }
        return false;
    }

    public static boolean isEarbudType(int region) {
        // Only the LEFT, RIGHT and BOX region codes count.
        return region == Region.LEFT.getCode() || region == Region.RIGHT.getCode() || region == Region.BOX.getCode();
    }

    public static void logLongString(String tag, String string) {
        // One Logger.info call per chunk of at most 3500 characters; an empty string logs nothing.
        List<String> lines = splitString(string, 3500);
        for (String line : lines) {
            Logger.info(tag, line);
        }
    }

    public static List<String> splitString(String string, int maxLength) {
        List<String> lines = new ArrayList<>();
        int len = string.length();
        int end;
        // Example: length 8000 with maxLength 3500 yields the pieces [0,3500), [3500,7000) and
        // [7000,8000), so the last piece holds the remainder.
        for (int start = 0; start < len; start = end) {
            end = Math.min(start + maxLength, len);
            lines.add(string.substring(start, end));
        }

        return lines;
    }
}
