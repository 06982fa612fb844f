package counteract

/**
 * Work item for CounteractQueue. When a queued task [supersedes] a later one of the same [type]
 * (a start followed by the matching stop), the queue drops both and neither runs.
 */
interface CounteractTask : Runnable {
    val type: CounteractType

    fun supersedes(task: CounteractTask): Boolean
}
