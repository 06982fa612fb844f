/*
 * Symbol table for BaseX: an index-to-character array, its reverse lookup, and the bits per
 * symbol.
 */
package com.xiaomi.finddevice.common.smsencoding;

import java.util.Map;

public interface IBaseXCodeMap {
    public char[] getEncodingMap();
    public Map<Character, Integer> getDecodingMap();
    public int getCodePointBits();
}
