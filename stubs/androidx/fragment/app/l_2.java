// Stand-in for the class androidx.fragment.app.l_2 that the miuix UI library keeps in the fragment
// package (a fragment manager helper): a(fm) clears the back stack of the manager. Own small
// replacement on the public FragmentManager calls.
package androidx.fragment.app;

public final class l_2 {

    private l_2() {
    }

    /** Pops every entry of the back stack (the pop runs with the manager's pending transactions). */
    public static void a(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
