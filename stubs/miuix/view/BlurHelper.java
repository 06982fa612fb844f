// Stand-in for the miuix UI library's blur helper of a view, named BlurHelper here. The stand-in
// draws no blur itself: it keeps whether blur is supported, enabled and applied, and tells the
// callback when that changes, so the view can swap its background.
package miuix.view;

import android.content.Context;
import android.view.View;

public class BlurHelper {

    public interface Callback {
        /** The helper was (re)configured. */
        void onConfigured(BlurHelper helper);

        /** Blur was enabled or disabled. */
        void onBlurEnableStateChanged(boolean enableBlur);

        /** Blur was applied or removed. */
        void onBlurApplyStateChanged(boolean applyBlur);
    }

    private final View view;
    private final Callback callback;
    private boolean supportBlur;
    private boolean enableBlur;
    private boolean applyBlur;

    public BlurHelper(Context context, View view, boolean supportBlur, Callback callback) {
        this.view = view;
        this.supportBlur = supportBlur;
        this.callback = callback;
    }

    public boolean isSupportBlur() {
        return supportBlur;
    }

    public boolean isEnableBlur() {
        return enableBlur;
    }

    public boolean isApplyBlur() {
        return applyBlur;
    }

    /** Blur is applied only when it is supported and enabled. */
    public void applyBlur(boolean apply) {
        boolean applied = apply && supportBlur && enableBlur;
        if (applied != applyBlur) {
            applyBlur = applied;
            callback.onBlurApplyStateChanged(applied);
        }
    }

    /** Refreshes after the view is attached or its configuration changed. */
    public void refresh() {
        callback.onConfigured(this);
    }

    public void setEnableBlur(boolean enable) {
        if (enable != enableBlur) {
            enableBlur = enable;
            callback.onBlurEnableStateChanged(enable);
        }
    }

    public void setSupportBlur(boolean support) {
        supportBlur = support;
        if (!support) {
            applyBlur(false);
        }
    }
}
