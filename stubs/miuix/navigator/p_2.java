// Stand-in for the miuix UI library class miuix.navigator.p_2 (the library's root navigator
// implementation, the navigator a navigator fragment creates and the one M() of every navigator of
// the tree answers). Only the type is declared; the library's implementation is not part of this
// stand-in.
package miuix.navigator;

public abstract class p_2 extends l_2 {
}
