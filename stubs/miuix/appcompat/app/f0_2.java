// Stand-in for the miuix UI library class miuix.appcompat.app.f0_2 (the library's Fragment under
// another build's name), built on Fragment.
package miuix.appcompat.app;

public class f0_2 extends Fragment {
}
