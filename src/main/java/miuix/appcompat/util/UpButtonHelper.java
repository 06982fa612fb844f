package miuix.appcompat.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import appcompat.R;

import app.ui.compat.EdgeToEdgeHelper;
import app.ui.compat.ThemeAttrs;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;

import uihelper.FloatingHelper;
import uihelper.FolmeHelper;

/**
 * Helper for creating up button content and styles.
 */
public class UpButtonHelper {
    /**
     * Create FolmeHelper for up button.
     *
     * @param context       the context
     * @param backgroundId  background res id of targets
     * @param widthInDp     widthInDp
     * @return the initialized FolmeHelper instance.
     */
    public static FolmeHelper createSolbevexHelper(Context context, int backgroundId, int widthInDp) {
        FolmeHelper helper = new FolmeHelper(context, backgroundId, widthInDp);
        helper.init();
        return helper;
    }

    public static FloatingHelper createFloatingHelper(Context context) {
        FloatingHelper helper = new FloatingHelper(context);
        helper.init();
        return helper;
    }

    /**
     * Create Up button and append it into the container viewgroup.
     *
     * @param context the context
     * @param container The viewgroup to contain the constructed up buttons, may be null.
     * @return The Up button.
     */
    public static View createUpButton(Context context, ViewGroup container) {
        // The title's horizontal padding is reused as the up button's trailing padding, so the gap
        // before the title comes from the button itself.
        int titlePaddingStart = context.getResources().getDimensionPixelOffset(R.dimen.miuix_appcompat_action_bar_title_view_padding_horizontal);

        // Padding is deferred with post so the RTL check runs after the button is attached and its
        // layout direction is resolved.
        FrameLayout btn = new FrameLayout(context);

        // The frame layout is the parent of the image view that shows the up drawable.
        btn.post(() -> applyUpButtonPadding(btn, titlePaddingStart));
        btn.setId(R.id.up);
        // GONE, so the button takes no space in the container until something makes it visible.
        btn.setVisibility(View.GONE);
        btn.setContentDescription(context.getResources().getString(R.string.actionbar_button_up_description));
        // Reported to accessibility services as a Button, so it is announced as a control rather
        // than a plain layout.
        ViewCompat.setAccessibilityDelegate(btn, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.setClassName(Button.class.getName());
            }
        });
        // Lets the image draw outside the frame's bounds, so its hover effect is not cut off.
        btn.setClipChildren(false);

        // Add up drawable into parent frame layout
        AppCompatImageView view = new AppCompatImageView(context);
        // The image mirrors the frame's drawable state, such as pressed.
        view.setDuplicateParentStateEnabled(true);
        // Posted because the hover setup reads getParent(), which is only set by the addView call
        // below.
        view.post(() -> setupUpButtonHover(view, context));
        btn.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a null container the button is returned unattached, and the caller has to add it.
        if (container != null) {
            container.addView(btn);
        }

        return btn;
    }

    /**
     * Padding goes only on the end side: left in RTL, right in LTR. For example, 16px gives
     * (16,0,0,0) in RTL and (0,0,16,0) in LTR.
     */
    public static void applyUpButtonPadding(FrameLayout btn, int paddingHorizontal) {
        if (EdgeToEdgeHelper.isRtl(btn)) {
            btn.setPadding(paddingHorizontal, 0, 0, 0);
        } else {
            btn.setPadding(0, 0, paddingHorizontal, 0);
        }
    }

    public static void setupUpButtonHover(AppCompatImageView view, Context context) {
        view.setImageDrawable(ThemeAttrs.resolveDrawable(context, android.R.attr.homeAsUpIndicator));

        final int hoverRadius = 60;
        Folme.useAt(view).hover().setFeedbackRadius(hoverRadius);
        // Hover is tracked on the parent frame, so hovering anywhere in the padded frame animates
        // the image.
        Folme.useAt(view).hover().setEffect(IHoverStyle.HoverEffect.FLOATED_WRAPPED).handleHoverOf((View) (view.getParent()));
    }
}
