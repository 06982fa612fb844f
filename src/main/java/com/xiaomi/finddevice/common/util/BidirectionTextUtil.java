/*
 * Wraps text in Unicode directional marks so it displays left-to-right inside right-to-left text.
 */
package com.xiaomi.finddevice.common.util;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

public class BidirectionTextUtil {
    public static String markLTR(String text) {
        return BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristics.LTR);
    }
}
