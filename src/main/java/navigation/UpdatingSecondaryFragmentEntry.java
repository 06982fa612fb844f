package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import miuix.appcompat.app.PageFragment;
import miuix.navigator.NavigatorApi;

/**
 * A variant of SecondaryFragmentEntry that supports updating or reusing a currently
 * displayed fragment if it matches the specified navigation fragment class. This ensures
 * smooth navigation between fragments.
 */
public class UpdatingSecondaryFragmentEntry extends SecondaryFragmentEntry {
    public UpdatingSecondaryFragmentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle) {
        super(id, cls, bundle);
    }

    public UpdatingSecondaryFragmentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle, boolean singleTop) {
        super(id, cls, bundle, singleTop);
    }

    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        FragmentManager fragmentManager = navigatorApi.findNavigator("miuix.secondaryContent").getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("miuix.secondaryContent");
        // Falls back to normal navigation when no fragment has the secondary tag or the fragment
        // is of another class.
        if (!getFragmentClass().isInstance(fragment)) {
            return super.navigate(navigatorApi);
        }
        // A matching fragment whose state is not yet saved receives the new arguments in place,
        // and no transaction runs.
        if (!fragment.isStateSaved()) {
            ((PageFragment) fragment).onUpdateArguments(getArguments());
            return false;
        }
        // Once state is saved, the fragment is detached before the normal navigation places a new
        // fragment.
        fragmentManager.beginTransaction().detach(fragment).commit();
        return super.navigate(navigatorApi);
    }
}
