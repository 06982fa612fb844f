package navigation;

import android.graphics.drawable.Drawable;

/**
 * A row of the navigator's list that shows a title and an icon (a drawable or a drawable resource).
 */
public interface NavigatorItem {
    CharSequence getTitle();

    void setTitle(CharSequence title);

    Drawable getIcon();

    void setIcon(Drawable icon);

    int getIconRes();

    void setIconRes(int iconRes);
}
