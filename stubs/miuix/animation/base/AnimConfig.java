// Stand-in for the miuix UI library class miuix.animation.base.AnimConfig: the ease, delay, per-property
// eases and listeners of a Folme transition.
package miuix.animation.base;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

public class AnimConfig {
    public EaseManager.EaseStyle ease;
    public long delay;
    public final List<TransitionListener> listeners = new CopyOnWriteArrayList<>();
    public final Map<String, EaseManager.EaseStyle> specials = new HashMap<>();

    public AnimConfig addListeners(TransitionListener... added) {
        for (TransitionListener listener : added) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return this;
    }

    public AnimConfig removeListeners(TransitionListener... removed) {
        for (TransitionListener listener : removed) {
            listeners.remove(listener);
        }
        return this;
    }

    public AnimConfig setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    /** The ease for one property; the values (spring parameters in the library) are not used here. */
    public AnimConfig setSpecial(FloatProperty<?> property, EaseManager.EaseStyle ease, float... values) {
        specials.put(property.getName(), ease);
        return this;
    }

    public void clear() {
        ease = null;
        delay = 0;
        listeners.clear();
        specials.clear();
    }
}
