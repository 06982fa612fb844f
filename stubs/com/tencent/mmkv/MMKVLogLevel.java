// Stand-in for com.tencent.mmkv.MMKVLogLevel of the MMKV key-value store (served on Maven Central, but
// its native library can't load on the JVM; see MMKV.java).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
