// Stand-in for the vendor UI library's material-effect check (material.MaterialSupport, outside
// code the tree lacks): whether the host renders the vendor's blurred "material" backgrounds. This
// host has no such renderer, so the answer is no and pages use their plain backgrounds.
package material;

public class MaterialSupport {

    public static boolean isMaterialSupported() {
        return false;
    }
}
