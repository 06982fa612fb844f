package debug

/**
 * Process-wide debug log handle used by the tracking filters (TrajectoryPlanner, ProximityFilter).
 * They only fetch it at their checkpoints; it keeps no state of its own.
 */
class DebugLog private constructor() {
    companion object {
        private val INSTANCE = DebugLog()

        @JvmStatic
        fun get(): DebugLog = INSTANCE

        @JvmStatic
        fun getInstance(): DebugLog = INSTANCE
    }
}
