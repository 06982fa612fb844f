package com.xiaomi.finddevice.common.smsencoding;

import app.charmap.CharTable;

/**
 * The table of the 2015-11-19 encoding. Its character list is not part of this source tree; like
 * app.charmap.CharTable, the alternate map of the same encoding, it stands in with private use
 * characters, so messages of that encoding fail to decode instead of decoding wrongly.
 */
public class StaticSymmetryBaseXCodeMapV20151119 extends StaticSymmetryBaseXCodeMap {
    @Override
    protected char[] constructEncodingMap() {
        return new CharTable().getCharacters();
    }
}
