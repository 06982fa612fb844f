/*
 * Hosts child fragments in one container view through the child fragment manager. onCreateView
 * inflates LayoutIds.miuix_fragment_container, and the add, replace and reset methods target
 * ViewIds.miuix_fragment_container, so that view id must exist in the inflated layout. Each
 * content method acts only while the fragment has an activity and is added; otherwise it does
 * nothing or returns false. Add, replace and reset push back stack entries that the pop and clear
 * methods later undo.
 */
package miuix.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment hosting a child fragment container, with helpers to manage the content shown in it.
 */
public class NavigationFragment extends Fragment {

    public static NavigationFragment newInstance() {
        NavigationFragment f = new NavigationFragment();

        return f;
    }

    public void addContent(Fragment f) {
        // Without an activity, or before the fragment is added, there is no host to run the
        // transaction, so the call does nothing.
        if (getActivity() != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(ResourceIds.ViewIds.miuix_fragment_container, f)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * setCustomAnimations must come before add because it applies only to operations added after
     * it; popEnter and popExit play when this entry is popped.
     */
    public void addContentWithAnimations(
            Fragment f,
            @AnimRes @AnimatorRes int enter,
            @AnimRes @AnimatorRes int exit,
            @AnimRes @AnimatorRes int popEnter,
            @AnimRes @AnimatorRes int popExit) {
        if (getActivity() != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enter, exit, popEnter, popExit)
                    .add(ResourceIds.ViewIds.miuix_fragment_container, f)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public boolean clearContent() {
        if (getActivity() != null && isAdded()) {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                // 1: pop the whole back stack, including the bottom entry
                getChildFragmentManager().popBackStack(null, 1);
                // popBackStack only queues the pop, so the entries are still present when true is
                // returned.
                return true;
            }
        }
        return false;
    }

    /**
     * Not put on the back stack, so a pop cannot bring f back.
     */
    public void removeContent(Fragment f) {
        if (getActivity() != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .remove(f)
                    .commit();
        }
    }

    /**
     * Unlike clearContent, pops only the top entry and runs it before returning.
     */
    public boolean popContentImmediately() {
        if (getActivity() != null && isAdded()) {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStackImmediate();
                return true;
            }
        }
        return false;
    }

    public void detachContent(Fragment f) {
        if (getActivity() != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .detach(f)
                    .commit();
        }
    }

    /**
     * replace removes every fragment in the container before adding f; popping the entry restores
     * them.
     */
    public void replaceContent(Fragment f) {
        if (getActivity() != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .replace(ResourceIds.ViewIds.miuix_fragment_container, f)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void replaceContentWithAnimations(
            Fragment f,
            @AnimRes @AnimatorRes int enter,
            @AnimRes @AnimatorRes int exit,
            @AnimRes @AnimatorRes int popEnter,
            @AnimRes @AnimatorRes int popExit) {
        if (getActivity() != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enter, exit, popEnter, popExit)
                    .replace(ResourceIds.ViewIds.miuix_fragment_container, f)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * The queued pop of every entry runs before this commit, so with entries A and B the result is
     * a single entry holding f.
     */
    public void resetContent(Fragment f) {
        if (getActivity() != null && isAdded()) {
            clearContent();
            getChildFragmentManager().beginTransaction()
                    .replace(ResourceIds.ViewIds.miuix_fragment_container, f)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Not recorded on the back stack, like detachContent.
     */
    public void attachContent(Fragment f) {
        if (getActivity() != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .attach(f)
                    .commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(ResourceIds.LayoutIds.miuix_fragment_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
