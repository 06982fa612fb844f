/*
 * Static facade for small persistent entries that routes each clear, read and write to the Above34
 * or Below34 storage class. The choice is recomputed on every call by the same rule MTServiceImpl
 * uses: board first API level of at least 34, or a listed device name.
 */
package com.xiaomi.finddevice.adapter;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import com.xiaomi.finddevice.common.PersistentStroage;

import java.util.HashSet;
import java.util.Set;

public class PersistentStroageImpl {
    /**
     * Device names routed to Above34 regardless of the board property.
     */
    private static final Set<String> sFirstApiLevel34Models = new HashSet<String>();
    static {
        sFirstApiLevel34Models.add("shennong");
        sFirstApiLevel34Models.add("houji");
    }
    private static boolean isAbove34() {
        // A missing property reads as 0, so on such boards only the listed names choose Above34.
        // Build.DEVICE is lowercased first, so "SHENNONG" matches "shennong".
        return SystemProperties.getInt("ro.board.first_api_level", 0) >= 34 || sFirstApiLevel34Models.contains(Build.DEVICE.toLowerCase());
    }

    public static void clearTinyData(Context context, String path) {
        if (isAbove34()) {
            PersistentStroageImplAbove34.clearTinyData(context, path);
        } else {
            PersistentStroageImplBelow34.clearTinyData(context, path);
        }
    }

    public static void readTinyData(Context context, String path, PersistentStroage.IDataHandler handler) {
        if (isAbove34()) {
            PersistentStroageImplAbove34.readTinyData(context, path, handler);
        } else {
            PersistentStroageImplBelow34.readTinyData(context, path, handler);
        }
    }

    public static void writeTinyData(Context context, String path, byte[] data) {
        if (isAbove34()) {
            PersistentStroageImplAbove34.writeTinyData(context, path, data);
        } else {
            PersistentStroageImplBelow34.writeTinyData(context, path, data);
        }
    }
}
