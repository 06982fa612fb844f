// Stand-in for the miuix UI library interface miuix.view.h_2 (a kind of action mode the library
// finishes on the content page before a secondary page opens). Only the type is declared.
package miuix.view;

public interface h_2 {
}
