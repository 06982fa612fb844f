/*
 * Holds one shared instance of each of the two fixed code maps, built eagerly when the class
 * loads; the synchronized getters only return them.
 */
package com.xiaomi.finddevice.common.smsencoding;

public class StaticSymmetryBaseXCodeMapFactory {
    private static StaticSymmetryBaseXCodeMap sV20150814 = new StaticSymmetryBaseXCodeMapV20150814();
    private static StaticSymmetryBaseXCodeMap sV20151119 = new StaticSymmetryBaseXCodeMapV20151119();

    public synchronized static StaticSymmetryBaseXCodeMap getV20150814() {
        return sV20150814;
    }

    public synchronized static StaticSymmetryBaseXCodeMap getV20151119() {
        return sV20151119;
    }
}
