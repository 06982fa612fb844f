package counteract

/**
 * Groups counteract tasks: CounteractQueue stacks tasks per type, so only tasks of the same type
 * can cancel each other.
 */
enum class CounteractType {
    UWB_CONTROL,
    PROXIMITY_RECEIVER,
}
