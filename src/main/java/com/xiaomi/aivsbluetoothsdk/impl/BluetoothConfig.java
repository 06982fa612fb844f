/*
 * Keeps string-keyed settings in a HashMap, with typed put and get pairs. The constructor seeds
 * six defaults. A typed getter returns the caller's default when the key is absent, maps to null
 * or holds another type; the one-argument forms use false, 0 or a new 4-byte zero array. getString
 * returns null in those cases. toString shows the comm way, the virtual address in hex and the log
 * level.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.util.HashMap;
import java.util.Map;

public class BluetoothConfig {

    public final static String RCSP_PREFER_WAY = "rcsp.comm.way";
    public final static String RCSP_VIRTUAL_ADDR = "rcsp.ble.virtualAddress";
    public static final String RCSP_LOG_CALLBACK = "rcsp.log.callback";
    public static final String RCSP_DEBUG_VOICE_FILE = "rcsp.debug_voice_file";
    public static final String RCSP_LOG_LEVEL = "rcsp.log.level";
    public static final String RCSP_CUSTOMIZED_COMM_WAY = "rcsp.customized.comm.way";

    /**
     * Values are boxed by the put methods. Null values are allowed, and the constructor stores
     * two, so containsKey can be true while getObject returns null.
     */
    private Map<String, Object> mConfigMap = new HashMap<>();

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public byte[] getBytes(String key) {
        // A new zero array is built on each call, so a caller that changes the result does not
        // change later defaults.
        return getBytes(key, new byte[]{0, 0, 0, 0});
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Absent keys give null. Casting a non-String value throws ClassCastException, which is caught
     * and also gives null.
     */
    public String getString(String key) {
        Object value = this.mConfigMap.get(key);
        try {
            return (String) value;
        } catch (ClassCastException e) {
            return null;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = this.mConfigMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Only a stored Boolean unboxes. Example: after putInt("k", 1), getBoolean("k")
            // returns false.
            return ((Boolean) value).booleanValue();
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public byte[] getBytes(String key, byte[] defaultValue) {
        Object value = this.mConfigMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // The cast returns the stored array itself, so changes made by the caller show through
            // later reads.
            return (byte[]) value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        Object value = this.mConfigMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Only an Integer, as putInt stores it, unboxes; any other type yields defaultValue.
            return ((Integer) value).intValue();
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value != null ? value : defaultValue;
    }

    public BluetoothConfig() {
        // The default 1 prints as " spp" in toString, as does any value other than 0.
        putInt(RCSP_PREFER_WAY, 1);
        putBytes(RCSP_VIRTUAL_ADDR, new byte[]{0, 0, 0, 0});
        putObject(RCSP_LOG_CALLBACK, null);
        putBoolean(RCSP_DEBUG_VOICE_FILE, false);
        // Log.VERBOSE is the Android level constant, so by default messages at every level are
        // allowed.
        putInt(RCSP_LOG_LEVEL, Log.VERBOSE);
        putObject(RCSP_CUSTOMIZED_COMM_WAY, null);
    }

    public boolean containsKey(String key) {
        return this.mConfigMap.containsKey(key);
    }

    public Object getObject(String key) {
        return this.mConfigMap.get(key);
    }

    public void putBoolean(String key, boolean value) {
        this.mConfigMap.put(key, value);
    }

    public void putBytes(String key, byte[] value) {
        this.mConfigMap.put(key, value);
    }

    public void putInt(String key, int value) {
        this.mConfigMap.put(key, value);
    }

    public void putObject(String key, Object value) {
        this.mConfigMap.put(key, value);
    }

    public void putString(String key, String value) {
        this.mConfigMap.put(key, value);
    }

    @Override
    public String toString() {
        return "BluetoothConfig:{"
                + " " + RCSP_PREFER_WAY + ":" + (getInt(RCSP_PREFER_WAY) == 0 ? " ble" : " spp")
                + " " + RCSP_VIRTUAL_ADDR + ":" + CHexConver.byte2HexStr(getBytes(RCSP_VIRTUAL_ADDR), getBytes(RCSP_VIRTUAL_ADDR).length)
                + " " + RCSP_LOG_LEVEL + ":" + getInt(RCSP_LOG_LEVEL) + '}';
    }
}
