// Stand-in for the miuix UI library class miuix.animation.controller.AnimState, built on a
// java.util.LinkedHashMap: named float values that a value target is set to or animated to.
package miuix.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimState {
    public final Map<String, Float> values = new LinkedHashMap<>();

    public AnimState add(String name, float value) {
        values.put(name, value);
        return this;
    }

    public void clear() {
        values.clear();
    }
}
