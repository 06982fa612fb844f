package navigation;

import android.os.Bundle;

import miuix.appcompat.app.PageFragment;
import miuix.navigator.NavigatorApi;

/**
 * Represents an abstract base class for a navigation entry that is associated with a
 * fragment. This class extends {@link NavEntry} and includes functionality specific to
 * navigating between fragments.
 */
public abstract class FragmentEntry extends NavEntry {
    /**
     * Subclasses hand the class and arguments to a fragment transaction; neither is checked for
     * null here.
     */
    public final Class<? extends PageFragment> fragmentClass;
    public final Bundle arguments;

    @Override
    public abstract boolean navigate(NavigatorApi nacigatorApi);

    public FragmentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle) {
        super(id);
        this.fragmentClass = cls;
        this.arguments = bundle;
    }

    /**
     * Marks entries that place a fragment, unlike the activity and dialog entries.
     */
    @Override
    public boolean isFragment() {
        return true;
    }

    public Bundle getArguments() {
        return this.arguments;
    }

    public Class<? extends PageFragment> getFragmentClass() {
        return this.fragmentClass;
    }
}
