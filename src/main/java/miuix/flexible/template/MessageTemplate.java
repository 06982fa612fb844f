/*
 * Inflates a message cell from the normal layout at level 1 or the large layout at any other
 * level. After area mapping, it sets the title's start margin to 20 pixels.
 */
package miuix.flexible.template;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import config2.CellAreas;

public class MessageTemplate extends AbstractAreaMappingTemplate {
    @Override
    public int getTemplateResId() {
        if (getLevel() != 1) {
            return CellAreas.Layout.template_message_large;
        }
        return CellAreas.Layout.template_message_normal;
    }

    @Override
    public void onFinishInflate(@NonNull ViewGroup out) {
        super.onFinishInflate(out);
    }

    @Override
    public void onFinishLayoutMapping(ViewGroup out) {
        super.onFinishLayoutMapping(out);
        // Requires a view with id area_title whose params are ConstraintLayout params; otherwise
        // this line throws.
        ConstraintLayout.LayoutParams lpTitle = (ConstraintLayout.LayoutParams)out.findViewById(config2.CellAreas.Area.area_title).getLayoutParams();
        lpTitle.setMarginStart(20);
    }
}
