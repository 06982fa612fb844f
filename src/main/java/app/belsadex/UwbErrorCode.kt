package app.belsadex

/**
 * State of a UWB ranging result as the precise-finding screen sees it.
 *
 * SUCCESS carries a distance and a heading; INITIALIZING, WEAK_SIGNAL, LOST_SIGNAL and
 * DOUBLE_ARROW are passing states of a running session; CLOSING means the target is very near;
 * BAD_STATE, CAMERA_UNAVAILABLE, EXCESSIVE_MOTION, INSUFFICIENT_FEATURES and INSUFFICIENT_LIGHT
 * come from the ARCore tracking failure; NO_ARCORE and ARCORE_NEED_UPDATE from the ARCore check;
 * DISCONNECTED when the device link is gone; DIRTY_DATA for a result that is dropped; OTHER for
 * everything else.
 */
enum class UwbErrorCode {
    SUCCESS,
    INITIALIZING,
    CLOSING,
    WEAK_SIGNAL,
    LOST_SIGNAL,
    DOUBLE_ARROW,
    BAD_STATE,
    CAMERA_UNAVAILABLE,
    EXCESSIVE_MOTION,
    INSUFFICIENT_FEATURES,
    INSUFFICIENT_LIGHT,
    NO_ARCORE,
    ARCORE_NEED_UPDATE,
    DISCONNECTED,
    DIRTY_DATA,
    OTHER,
}
