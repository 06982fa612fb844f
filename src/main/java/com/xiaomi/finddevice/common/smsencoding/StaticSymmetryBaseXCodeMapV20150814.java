package com.xiaomi.finddevice.common.smsencoding;

import app.charmap.CharacterTable;

/**
 * The table of encode type "2", BaseX's default map. Its characters are the ones
 * app.charmap.CharacterTable holds, the default map Base2048Codec uses for the same encode type.
 */
public class StaticSymmetryBaseXCodeMapV20150814 extends StaticSymmetryBaseXCodeMap {
    @Override
    protected char[] constructEncodingMap() {
        return new CharacterTable().getCharacters();
    }
}
