package region;

/**
 * The region code the smart-home side runs in, set at SDK start ("CN").
 */
public final class RegionConfig {
    public static volatile String region;

    private RegionConfig() {
    }
}
