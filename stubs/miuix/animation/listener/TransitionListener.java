// Stand-in for the miuix UI library class miuix.animation.listener.TransitionListener: callbacks of
// one Folme transition (begin, each frame, complete, cancel); all do nothing by default.
package miuix.animation.listener;

import java.util.Collection;

public abstract class TransitionListener {

    public void onBegin(Object toTag) {
    }

    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onComplete(Object toTag) {
    }

    public void onCancel(Object toTag) {
    }
}
