// Stand-in for the blur material settings (blur.SpringConfigs, outside code the tree lacks): a
// material names its tint (a theme attribute or color).
package blur;

public final class SpringConfigs {
    private SpringConfigs() {
    }

    public static class Material {
        public int tint;

        public Material(int tint) {
            this.tint = tint;
        }
    }
}
