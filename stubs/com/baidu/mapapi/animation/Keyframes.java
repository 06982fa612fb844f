// Part of the Baidu map SDK stand-in (com.baidu.mapapi.animation; outside code the tree lacks):
// interpolates between evenly spaced key values.
package com.baidu.mapapi.animation;

final class Keyframes {
    private Keyframes() {
    }

    static float at(float[] values, float fraction) {
        if (values.length == 1) {
            return values[0];
        }
        float pos = fraction * (values.length - 1);
        int i = Math.min((int) pos, values.length - 2);
        float t = pos - i;
        return values[i] + (values[i + 1] - values[i]) * t;
    }
}
