package miuix.flexible.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Base of the templates that inflate a whole layout for the cell (chosen by level) and then map
 * its areas. Level 1 is the normal layout; any other level the large one.
 */
public abstract class AbstractAreaMappingTemplate {
    public Context mContext;
    public int level = 1;

    public void init(Context context, int level) {
        this.mContext = context;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /** The layout to inflate for the current level. */
    public abstract int getTemplateResId();

    /** Inflates the template's layout into {@code out}, then runs both hooks in order. */
    public void inflate(@NonNull ViewGroup out) {
        Context context = mContext != null ? mContext : out.getContext();
        LayoutInflater.from(context).inflate(getTemplateResId(), out, true);
        onFinishInflate(out);
        onFinishLayoutMapping(out);
    }

    public void onFinishInflate(@NonNull ViewGroup out) {
    }

    public void onFinishLayoutMapping(ViewGroup out) {
    }
}
