/*
 * Holds one deprecated intent action string constant, kept only as a compatibility class.
 */
package cloud.cynoza;

/**
 * 兼容类
 *
 */
@Deprecated
public class NetworkActions {
    @Deprecated
    public static final String ACTION_NETWORK_AVAILABILITY_CHANGED = "miui.intent.action.BRIVATOR_NETWORK_AVAILABILITY_CHANGED";
}
