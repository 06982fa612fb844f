// Stand-in for a miuix UI library interface, named ContentActionMode here: a kind of action mode
// that the library finishes on the content page before a secondary page opens. Only the type is
// declared.
package miuix.view;

public interface ContentActionMode {
}
