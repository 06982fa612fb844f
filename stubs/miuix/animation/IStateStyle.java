// Stand-in for the miuix UI library interface miuix.animation.IStateStyle: sets or animates the
// properties of one Folme target (a view or a set of named values).
package miuix.animation;

import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

public interface IStateStyle {

    /** Property/value pairs, or an AnimState; applied at once. */
    IStateStyle setTo(Object... propertyAndValues);

    /** Property/value pairs, or an AnimState, optionally followed by an AnimConfig; animated. */
    IStateStyle to(Object... propertyAndValues);

    IStateStyle setEase(EaseManager.EaseStyle ease, FloatProperty<?>... properties);

    IStateStyle setFlags(long flags);

    void cancel();
}
