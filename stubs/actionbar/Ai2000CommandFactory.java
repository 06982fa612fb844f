// Stand-in for the UI library's action bar configuration (actionbar.Ai2000CommandFactory, outside
// code the tree lacks): the expand state, resizability and display mode a strategy asks for.
package actionbar;

public class Ai2000CommandFactory {
    public int expandState;
    public boolean resizable;
    public int displayMode;
}
