/*
 * A UWB-control start task keyed by id.
 */
package counteract

abstract class UwbStartCounteractTask(val id: String) : CounteractTask {

    override val type: CounteractType
        get() = CounteractType.UWB_CONTROL

    /**
     * Supersedes only a stop with the same id, so a queued start-stop pair cancels out.
     */
    override fun supersedes(task: CounteractTask): Boolean {
        return (task is UwbStopCounteractTask && id == task.id)
    }

    override fun toString(): String {
        return "UwbStartCounteractTask(id='$id')"
    }
}
