package app.animation

/**
 * The layers of the precise-finding screen; BelsaDexAnimManager keeps at most one view per type
 * and TransitionConfigTable keys its configs by "<from>-<to>" of these names.
 */
enum class AnimViewType {
    INIT,
    WAVE,
    UWB_INIT,
    UWB_ERROR,
    UWB_TRACKING,
    UWB_TARGET,
}
