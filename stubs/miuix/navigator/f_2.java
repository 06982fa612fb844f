// Stand-in for the miuix UI library class miuix.navigator.f_2 (the library's navigator fragment, the
// host fragment a navigation activity puts in its content view), built on Fragment; only the type is
// used by the code that compiles.
package miuix.navigator;

import androidx.fragment.app.Fragment;

public class f_2 extends Fragment {
}
