/*
 * Source-retained int status codes for EngineResult. Its getters throw IllegalStateException
 * unless the status is one they accept; for example, getTargetPositions needs STATUS_1.
 */
package proximity.ranging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Provides the algorithm's status.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DirectionFinderStatus {
    int STATUS_INVALID = -1;

    int STATUS_COARSE_RANGING = 5;

    int STATUS_6 = 6;

    int STATUS_4 = 4;

    int STATUS_0 = 0;

    int STATUS_1 = 1;

    int STATUS_3 = 3;

    int STATUS_2 = 2;
}
