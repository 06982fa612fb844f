// Stand-in for display.StyleUtils of the host's UI style library (outside code): whether the system
// draws HyperOS "hyper material" card backgrounds. The host here has none, so cards use their plain
// colours.
package display;

public final class StyleUtils {
    private StyleUtils() {
    }

    public static boolean isHyperMaterialSupported() {
        return false;
    }
}
