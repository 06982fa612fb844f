package common;

import android.content.Context;

/**
 * Stand-in for the OS vendor's view-effect support query, under the name the code gives it
 * (TrustLocationActivity: whether the blurred map mask is offered). The host has no such effect:
 * it is off, at level 0.
 */
public class CloudResponse {
    public static boolean isEnabled(Context context) {
        return false;
    }

    public static int getLevel() {
        return 0;
    }
}
