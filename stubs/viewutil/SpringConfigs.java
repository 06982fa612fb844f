// Stand-in for viewutil.SpringConfigs of the host's UI effects library (outside code): a spring preset
// (a table of spring parameters; its first value is the damping, its second the stiffness).
package viewutil;

public final class SpringConfigs {
    private SpringConfigs() {
    }

    public static class SpringConfig {
        public final float[] values;

        public SpringConfig(float[] values) {
            this.values = values;
        }
    }
}
