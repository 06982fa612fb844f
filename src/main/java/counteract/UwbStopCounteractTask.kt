/*
 * A UWB-control stop task keyed by id.
 */
package counteract

abstract class UwbStopCounteractTask(val id: String) : CounteractTask {
    override val type: CounteractType
        get() = CounteractType.UWB_CONTROL

    /**
     * Never supersedes, so a later task never cancels a stop already on its stack.
     */
    override fun supersedes(task: CounteractTask): Boolean {
        return false
    }

    override fun toString(): String {
        return "UwbStopCounteractTask(id='$id')"
    }
}
