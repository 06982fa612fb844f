// Stand-in for the fragment manager helper that the miuix UI library keeps in the fragment package:
// clearBackStack(fm) clears the back stack of the manager. Own small replacement on the public
// FragmentManager calls.
package androidx.fragment.app;

public final class BackStackHelper {

    private BackStackHelper() {
    }

    /** Pops every entry of the back stack (the pop runs with the manager's pending transactions). */
    public static void clearBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
