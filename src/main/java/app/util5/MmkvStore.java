/*
 * Caches MMKV instances opened in multi-process mode, keyed by id, and wraps their typed decode
 * and encode calls. Each type has an id-based variant that goes through getMmkv and an
 * instance-based variant. When no instance is available, both getter variants return the caller's
 * default and both put variants do nothing. getMmkv builds the shared map on first use under a
 * lock on the class.
 */
package app.util5;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches MMKV instances by id and offers null-safe getters and setters.
 */
public class MmkvStore {
  /**
   * Shared cache from id to opened instance, created lazily by getMmkv rather than at class load.
   */
  public static ConcurrentHashMap<String, MMKV> instances;

  public static MMKV getMmkv(String id) {
    if (null == instances) {
      synchronized (MmkvStore.class) {
        if (null == instances) {
          instances = new ConcurrentHashMap<>();
        }
      }
    }
    MMKV kv = null;
    // A null or empty id yields null, which every getter turns into its default and every putter
    // into a no-op.
    if (!TextUtils.isEmpty(id)) {
      if (!instances.containsKey(id)) {
        // The first request for an id opens it in MULTI_PROCESS_MODE and caches it; later requests
        // for that id reuse the cached instance.
        kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
        instances.put(id, kv);
      } else {
        kv = instances.get(id);
      }
    }
    return kv;
  }

  public static boolean getBooleanFrom(String id, String key, boolean defaultVal) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      return mmkv.decodeBool(key, defaultVal);
    }
    return defaultVal;
  }

  /**
   * Counterpart of getBooleanFrom for callers that already hold an MMKV; a null instance yields
   * defaultVal.
   */
  public static boolean getBoolean(MMKV mmkv, String key, boolean defaultVal) {
    if (null != mmkv) {
      return mmkv.decodeBool(key, defaultVal);
    }
    return defaultVal;
  }

  public static float getFloatFrom(String id, String key, float defaultVal) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      return mmkv.decodeFloat(key, defaultVal);
    }
    return defaultVal;
  }

  public static float getFloat(MMKV mmkv, String key, float defaultVal) {
    if (null != mmkv) {
      return mmkv.decodeFloat(key, defaultVal);
    }
    return defaultVal;
  }

  public static int getIntFrom(String id, String key, int defaultVal) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      return mmkv.decodeInt(key, defaultVal);
    }
    return defaultVal;
  }

  public static int getInt(MMKV mmkv, String key, int defaultVal) {
    if (null != mmkv) {
      return mmkv.decodeInt(key, defaultVal);
    }
    return defaultVal;
  }

  public static long getLongFrom(String id, String key, long defaultVal) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      return mmkv.decodeLong(key, defaultVal);
    }
    return defaultVal;
  }

  public static long getLong(MMKV mmkv, String key, long defaultVal) {
    if (null != mmkv) {
      return mmkv.decodeLong(key, defaultVal);
    }
    return defaultVal;
  }

  public static String getStringFrom(String id, String key, String defaultVal) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      return mmkv.decodeString(key, defaultVal);
    }
    return defaultVal;
  }

  public static String getString(MMKV mmkv, String key, String defaultVal) {
    if (null != mmkv) {
      return mmkv.decodeString(key, defaultVal);
    }
    return defaultVal;
  }

  /**
   * Writes through the cached instance for id; with a null or empty id the value is dropped
   * without any error.
   */
  public static void putBooleanFrom(String id, String key, boolean val) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putBoolean(MMKV mmkv, String key, boolean val) {
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putFloatFrom(String id, String key, float val) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putFloat(MMKV mmkv, String key, float val) {
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putIntFrom(String id, String key, int val) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putInt(MMKV mmkv, String key, int val) {
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putLongFrom(String id, String key, long val) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putLong(MMKV mmkv, String key, long val) {
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putStringFrom(String id, String key, String val) {
    MMKV mmkv = getMmkv(id);
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }

  public static void putString(MMKV mmkv, String key, String val) {
    if (null != mmkv) {
      mmkv.encode(key, val);
    }
  }
}
