package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import miuix.appcompat.app.PageFragment;
import miuix.navigator.R;
import miuix.navigator.NavigatorApi;
import miuix.navigator.SinglePaneNavigator;

/**
 * A navigation entry that represents a secondary fragment within the navigation hierarchy.
 * This class extends {@link FragmentEntry} and provides implementation-specific
 * behavior for navigation to secondary fragments.
 */
public class SecondaryFragmentEntry extends FragmentEntry {
    /**
     * When set, the call on fragmentManager before the transaction is skipped, and addToBackStack(null) always
     * runs.
     */
    public boolean singleTop;

    public boolean isSingleTop() {
        return this.singleTop;
    }

    public SecondaryFragmentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle) {
        super(id, cls, bundle);
    }

    public SecondaryFragmentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle, boolean singleTop) {
        this(id, cls, bundle);
        this.singleTop = singleTop;
    }

    /**
     * Always returns false, including when canPlacePage() stops navigation early.
     */
    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        boolean stackEmpty;
        boolean lcMode;
        boolean noOpenAnimation;
        NavigatorApi namedNavigator = navigatorApi.findNavigator("miuix.secondaryContent");
        FragmentManager fragmentManager = namedNavigator.getFragmentManager();
        // stackEmpty is true only when the back stack count is 0.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            stackEmpty = true;
        } else {
            stackEmpty = false;
        }
        NavigatorApi.LayoutMode mode = navigatorApi.getLayoutMode();
        if (mode != NavigatorApi.LayoutMode.NLC && mode != NavigatorApi.LayoutMode.LC) {
            lcMode = false;
        } else {
            lcMode = true;
        }
        // For a non-single-top entry over a non-empty count, the androidx call runs first and the
        // count is then treated as empty.
        if (!isSingleTop() && !stackEmpty) {
            androidx.fragment.app.BackStackHelper.clearBackStack(fragmentManager);
            // The open animation is suppressed only outside NLC and LC modes, and only when
            // SecondaryContentTransition.isSecondaryContentShown agrees.
            if (!lcMode && miuix.navigator.SecondaryContentTransition.isSecondaryContentShown(navigatorApi)) {
                noOpenAnimation = true;
            } else {
                noOpenAnimation = false;
            }
            stackEmpty = true;
        } else {
            noOpenAnimation = false;
        }
        fragmentManager.executePendingTransactions();
        // When called on a navigator other than the secondary one, a ContentActionMode held by the
        // content fragment's delegate is finished first.
        if (navigatorApi != namedNavigator) {
            Fragment contentFragment = navigatorApi.findNavigator("miuix.content").getFragmentManager().findFragmentByTag("miuix.content");
            if (contentFragment instanceof PageFragment) {
                PageFragment miuixFragment = (PageFragment) contentFragment;
                if (miuixFragment.getDelegate().getActionMode() instanceof miuix.view.ContentActionMode) {
                    miuixFragment.getDelegate().getActionMode().finish();
                }
            }
        }
        namedNavigator.setPlacing(true);
        // After setPlacing(true), navigation stops without any transaction when canPlacePage()
        // returns false.
        if (!namedNavigator.canPlacePage()) {
            return false;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 0 means no animation, so in the else branch entering is unanimated and only the close
        // animations are set.
        if (!noOpenAnimation && (isSingleTop() || !lcMode)) {
            transaction.setCustomAnimations(R.anim.miuix_appcompat_fragment_transition_activity_open_enter, R.anim.miuix_appcompat_fragment_transition_activity_open_exit, R.anim.miuix_appcompat_fragment_transition_activity_close_enter, R.anim.miuix_appcompat_fragment_transition_activity_close_exit);
        } else {
            transaction.setCustomAnimations(0, 0, R.anim.miuix_appcompat_fragment_transition_activity_close_enter, R.anim.miuix_appcompat_fragment_transition_activity_close_exit);
        }
        // addToBackStack(null) runs only for a single-top entry or when the count is treated as empty.
        if (isSingleTop() || stackEmpty) {
            transaction.addToBackStack(null);
        }
        // UpdatingSecondaryFragmentEntry looks up this same tag to reuse the fragment.
        transaction.replace(R.id.secondary_content_decor, getFragmentClass(), getArguments(), "miuix.secondaryContent");
        transaction.commit();
        if (stackEmpty && !noOpenAnimation) {
            miuix.navigator.SecondaryContentTransition.playOpenTransition((SinglePaneNavigator) navigatorApi.getRootNavigator());
            return false;
        }
        return false;
    }
}
