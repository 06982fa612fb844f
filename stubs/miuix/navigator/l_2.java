// Stand-in for the miuix UI library class miuix.navigator.l_2 (the library's Navigator, what a
// navigation entry navigates with). Only the type is used by the code that compiles; the library's
// navigator implementations are not part of this stand-in.
package miuix.navigator;

public abstract class l_2 {
}
