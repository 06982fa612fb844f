// Stand-in for the miuix UI library class miuix.cardview.HyperCardView, built on
// android.widget.FrameLayout with a rounded android.graphics.drawable.GradientDrawable background and
// the view's elevation shadow.
package miuix.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HyperCardView extends FrameLayout {
    private final GradientDrawable card = new GradientDrawable();
    private final float density;

    public HyperCardView(Context context) {
        this(context, null);
    }

    public HyperCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        card.setColor(Color.WHITE);
        card.setCornerRadius(16 * density);
        setBackground(card);
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        card.setColor(color);
    }

    public void setCardBackgroundColor(ColorStateList color) {
        card.setColor(color);
    }

    public void setShadowColor(int color) {
        setOutlineSpotShadowColor(color);
        setOutlineAmbientShadowColor(color);
    }

    public void setShadowDy(float dy) {
        setTranslationZ(dy * density);
    }

    public void setShadowRadiusDp(float radius) {
        setElevation(radius * density / 2);
    }
}
