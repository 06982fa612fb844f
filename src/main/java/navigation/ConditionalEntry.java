package navigation;

import android.content.Context;

import miuix.navigator.NavigatorApi;
import util.ScreenUtils;

/**
 * Represents a navigation entry that conditionally executes navigation actions depending
 * on the screen width. If the screen is considered narrow, it executes the navigation
 * for an activity entry; otherwise, it executes the navigation for a fragment entry.
 * This allows handling different navigation behaviors based on screen size.
 */
public class ConditionalEntry extends NavEntry {
    public final ActivityEntry narrowEntry;
    public final FragmentEntry wideEntry;
    public final Context context;

    public ConditionalEntry(int id, Context context, FragmentEntry fragmentEntry, ActivityEntry activityEntry) {
        super(id);
        this.context = context;
        this.wideEntry = fragmentEntry;
        this.narrowEntry = activityEntry;
    }

    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        // Narrow screens launch the activity entry; wider screens use the fragment entry.
        return isNarrow(navigatorApi) ? this.narrowEntry.navigate(navigatorApi) : this.wideEntry.navigate(navigatorApi);
    }

    /**
     * Width in dp is pixels over density, truncated. For example, 1080 px at density 2.75 gives
     * 392 dp, which is narrow. Exactly 640 also counts as narrow.
     */
    public boolean isNarrow(NavigatorApi navigatorApi) {
        return (int) (ScreenUtils.getScreenSize(this.context).x * 1.0f / this.context.getResources().getDisplayMetrics().density) <= 640;
    }
}
