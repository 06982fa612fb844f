// Stand-in for the responsive layout library's layout spec (spec.LayoutSpec, outside code the tree
// lacks): the window's width and height in dp.
package spec;

public class LayoutSpec {
    public int widthDp;
    public int heightDp;
}
