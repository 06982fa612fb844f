/*
 * Keeps a deque of Runnables and puts one cleanup runnable at its head whenever a CounteractTask
 * is offered behind other items. When the cleanup runs, it scans the queued CounteractTasks and
 * removes each pair in which an earlier task of the same type supersedes a later one. The
 * overridden size, contains and remove just pass through to the deque's own versions.
 */
package counteract

import app.proxy.Logger
import java.util.EnumMap
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque

class CounteractQueue : LinkedBlockingDeque<Runnable>() {

    companion object {
        private const val TAG = "CounteractLinkedBlockingDeque"
    }

    override val size: Int
        get() = queuedCount()

    override fun contains(element: Runnable): Boolean = containsRunnable(element)

    override fun remove(element: Runnable): Boolean = removeRunnable(element)

    @Synchronized
    override fun offer(e: Runnable?): Boolean {
        val ret = super.offer(e)
        // The head check means that repeated offers leave only one cleanup task waiting at the
        // front.
        if (size > 1 && e is CounteractTask && peek() !is PerformCounteractTask) {
            offerFirst(PerformCounteractTask())
        }
        return ret
    }

    fun containsRunnable(element: Runnable) = super.contains(element)

    fun queuedCount() = super.size

    fun removeRunnable(element: Runnable) = super.remove(element)

    inner class PerformCounteractTask : Runnable {

        private val lazyMap by lazy { createMap() }

        override fun run() {
            Logger.log(TAG, "PerformCounteractTask#run: start")
            val tasks = toArray()
            val filteredTasks = ArrayList<CounteractTask>()
            for (task in tasks) {
                if (task is CounteractTask) {
                    filteredTasks.add(task)
                }
            }

            val list = ArrayList(filteredTasks)

            // With one queued task or none, there is nothing to pair.
            if (list.size <= 1) return

            // Each type keeps a stack of unpaired tasks in queue order. For example, with a UWB
            // start for id a followed by a stop for a, the start is pushed, then the stop finds
            // the start on top, and both leave the queue.
            for (task in list) {
                val currentMap = getMap()
                var currentLinkedList = currentMap.getOrPut(task.type) { LinkedList() }
                val topTask = currentLinkedList.peek()
                if (topTask?.supersedes(task) == true) {
                    currentLinkedList.pop()
                    removeRunnable(task)
                    removeRunnable(topTask)

                    Logger.log(TAG, "PerformCounteractTask#run: topTask=$topTask, task=$task")
                } else {
                    currentLinkedList.push(task)
                }

            }
        }

        private fun createMap() = EnumMap<CounteractType, LinkedList<CounteractTask>>(CounteractType::class.java)

        fun getMap(): EnumMap<CounteractType, LinkedList<CounteractTask>> = lazyMap

    }
}
