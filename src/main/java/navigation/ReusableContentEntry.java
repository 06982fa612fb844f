package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import miuix.appcompat.app.PageFragment;
import miuix.navigator.NavigatorApi;

public class ReusableContentEntry extends ContentEntry {
    /**
     * When true, setPlacing(true) runs on the content navigator before a matching fragment is reused
     * or replaced.
     */
    public final boolean clearFirst;

    public ReusableContentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle) {
        this(id, cls, bundle, false);
    }

    public ReusableContentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle, boolean clearFirst) {
        super(id, cls, bundle);
        this.clearFirst = clearFirst;
    }

    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        if ("miuix.secondaryContent".equals(navigatorApi.getName())) {
            return false;
        }
        NavigatorApi contentNavigator = navigatorApi.findNavigator("miuix.content");
        FragmentManager fragmentManager = contentNavigator.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("miuix.content");
        if (getFragmentClass().isInstance(fragment)) {
            if (this.clearFirst) {
                contentNavigator.setPlacing(true);
            }
            // A matching fragment whose state is not yet saved gets the new arguments in place and
            // returns true without a transaction.
            if (!fragment.isStateSaved()) {
                ((PageFragment) fragment).onUpdateArguments(getArguments());
                return true;
            }
            // Otherwise the fragment is detached, and super.navigate then repeats the tag check
            // and the setPlacing and canPlacePage steps.
            fragmentManager.beginTransaction().detach(fragment).commit();
        }
        return super.navigate(navigatorApi);
    }
}
