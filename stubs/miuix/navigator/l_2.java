// Stand-in for the miuix UI library class miuix.navigator.l_2 (the library's Navigator, what a
// navigation entry navigates with). Only the calls the entries make are declared, under the
// library's short names; the library's navigator implementations are not part of this stand-in.
package miuix.navigator;

import androidx.fragment.app.FragmentManager;

public abstract class l_2 {

    /** This navigator's name ("miuix.content", "miuix.secondaryContent", ...). */
    public abstract String a0();

    /** The navigator of the given name in the same navigation tree. */
    public abstract l_2 P(String name);

    /** The fragment manager this navigator places its pages with. */
    public abstract FragmentManager S();

    /** Library call made before a page is placed (true from the entries). */
    public abstract void C0(boolean value);

    /** Whether a page may be placed now; an entry stops when it is false. */
    public abstract boolean f0();
}
