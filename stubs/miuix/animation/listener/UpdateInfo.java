// Stand-in for the miuix UI library class miuix.animation.listener.UpdateInfo: the current value of
// one animated property, handed to TransitionListener.onUpdate.
package miuix.animation.listener;

import java.util.Collection;

public class UpdateInfo {
    public final String name;
    public float value;

    public UpdateInfo(String name, float value) {
        this.name = name;
        this.value = value;
    }

    public float getFloatValue() {
        return value;
    }

    public static UpdateInfo findByName(Collection<? extends UpdateInfo> list, String name) {
        if (list == null) {
            return null;
        }
        for (UpdateInfo info : list) {
            if (info != null && info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }
}
