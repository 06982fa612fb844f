/*
 * Coordinates readiness of typed dependencies. Each type registered in a shared registry has a
 * creator and prerequisite types. The first request for an unloaded or failed type runs its
 * prerequisites recursively, then creates an AccountCallback and starts it, while later requests
 * queue as waiters. When the started instance reports, notifyWaiters stores the result as the
 * type's state and calls the queued callbacks. An AllReadyCallback is itself the completion
 * function given to runDependencies, and it forwards the combined result to its listener or
 * runnable on a handler.
 */
package com.xiaomi.smarthome.controls

import android.os.Handler
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import account.service.AppContextHolder
import callback.AccountCallback
import app.util4.UploadResult
import runtime.AppRuntime
import threading.ThreadUtils
import util.NumberUtils

/**
 * Implements (Int) -> Boolean so an instance can be passed straight to runDependencies; groupType
 * 0 marks instances that ignore failures and keep waiting.
 */
class AllReadyCallback private constructor(
    private val groupType: Int,
    private val allCheckType: Int
) : AccountCallback, DefaultLifecycleObserver, (Int) -> Boolean {
    /**
     * Read again inside the posted task, so clearing it before the task runs suppresses delivery.
     */
    private var listener: UploadResult<Int>? = null
    private var handler: Handler? = null
    private var readyRunnable: Runnable? = null
    /**
     * Evaluated once per instance; gates only the log lines in invoke.
     */
    private val debugEnabled = !AppContextHolder.isReleaseBuild()

    companion object {
        const val TAG = "AllReadyCallback"

        /** 尚未初始化或已被清除 */
        const val STATE_IDLE = -3

        /** 有其它 waiter 正在跑，我的状态等结果就行 */
        const val STATE_WAITING = -2

        /** 依赖已就绪 */
        const val STATE_READY = 0

        /** 按类型登记的依赖状态 */
        private val registry = HashMap<Int, DependencyState>()

        // Fields are set before runDependencies because the finish action can run synchronously,
        // for example when there are no dependencies or all are already ready.
        @JvmStatic
        fun createFull(
            groupType: Int,
            allCheckType: Int,
            handler: Handler?,
            listener: UploadResult<Int>?
        ) = AllReadyCallback(groupType, allCheckType).apply {
            this.listener = listener
            this.handler = handler
            runDependencies(groupType, NumberUtils.split(allCheckType).toTypedArray(), this)
        }

        @JvmStatic
        fun createForCheckType(allCheckType: Int,
                               listener: UploadResult<Int>?
        ) = createWithListenerAndType(2047, allCheckType, listener)

        @JvmStatic
        fun createWithDefaultType(
            listener: UploadResult<Int>?
        ) = createForCheckType(608, listener)

        @JvmStatic
        fun createWithListenerAndType(
            groupType: Int,
            allCheckType: Int,
            listener: UploadResult<Int>?
        ) = createFull(groupType, allCheckType, null, listener)

        /** 是否已就绪；若尚未加载则顺带启动一次加载 */
        @JvmStatic
        fun isReady(groupType: Int): Boolean {
            // The state is null for an unregistered type, which returns false and starts nothing.
            val state = registry[groupType]?.state
            if (state == STATE_IDLE) {
                // Loads with mask -1, so the start gets autoRequest false and this waiter is
                // dropped on failure; this call still returns false.
                createWithListenerAndType(-1, groupType, null)
            }
            return state == STATE_READY
        }

        @JvmStatic
        fun createWithCheckType(allCheckType: Int, r: Runnable?) =
            AllReadyCallback(0, allCheckType).apply {
                readyRunnable = r
                runDependencies(groupType, NumberUtils.split(allCheckType).toTypedArray(), this)
            }

        @JvmStatic
        fun createWithRunnableDefault(r: Runnable?) =
            createWithCheckType(608, r)

        /** 将该类型及所有依赖它的类型重置为未初始化状态 */
        @JvmStatic
        fun clearReady(type: Int) {
            // Recursion stops at types that are already idle, which also ends cycles among deps;
            // waiters are left untouched.
            val state = registry[type] ?: return
            if (state.transitionFromIdle()) {
                Log.i(TAG, "clearReady $type")
                registry.forEach { (t, state) ->
                    if (state.deps.contains(type)) {
                        clearReady(t)
                    }
                }
            }
        }

        /** 判断类型掩码是否与指定类型加载掩码匹配 */
        private fun matchesMask(loadType: Int, valueMask: Int): Boolean =
            valueMask != 0 && -1 != valueMask && (loadType and valueMask) == loadType

        /** 所有依赖就绪后以 0 回调 [finishAction]，任一依赖失败时以其错误码回调 */
        fun runDependencies(
            type: Int,
            deps: Array<Int>,
            finishAction: (Int) -> Boolean
        ) {
            // An empty dependency list counts as immediate success.
            if (deps.isEmpty()) {
                finishAction(0)
                return
            }
            // Callbacks may arrive on other threads, so every access to this shared list is
            // synchronized.
            val pendingIndexes = deps.toMutableList()
            deps.forEach { dependencyIndex ->
                checkDependency(type, dependencyIndex) {
                    if (it == 0) {
                        val isRestarted =
                            synchronized(pendingIndexes) {
                                // True only for the call that removes the last pending index;
                                // after a failure has cleared the list, remove returns false and
                                // later successes never call finishAction.
                                pendingIndexes.remove(dependencyIndex) && pendingIndexes.isEmpty()
                            }
                        if (isRestarted) {
                            finishAction(it)
                        }
                    } else {
                        // If finishAction returns false, the failed index stays pending, and a
                        // later success for it can still complete the whole set.
                        if (finishAction(it)) {
                            synchronized(pendingIndexes) {
                                pendingIndexes.clear()
                            }
                        }
                    }
                    true
                }
            }
        }

        /**
         * 以自动请求掩码 [type] 检查依赖 [depIndex] 是否准备好。
         *
         * 若尚无人加载过，启动加载并在完成后通知所有 waiters。
         * 结果通过 [finishAction] 回调。
         */
        fun checkDependency(
            type: Int,
            depIndex: Int,
            finishAction: (Int) -> Boolean
        ) {
            val dep =
                registry[depIndex]
                    ?: run {
                        // An unregistered index is logged and reported as ready.
                        Log.e(TAG, "isReady fatal $depIndex $registry ${Exception().stackTraceToString()}")
                        finishAction(0)
                        return
                    }
            val hexIndex = "0x" + depIndex.toString(16)
            // The result is STATE_IDLE for the caller that must start loading, STATE_WAITING when
            // queued, or otherwise the stored state.
            when (val result = dep.tryEnqueue(type, finishAction)) {
                STATE_IDLE -> {
                    // 首发者：先跑该依赖自身的依赖，再启动实例
                    Log.i(TAG, "start dep index $hexIndex ${dep.deps.joinToString(transform = { "," })} autoRequest $type")
                    // Prerequisites load first; the creator runs only when all of them succeed,
                    // otherwise the waiters receive the prerequisite's error.
                    runDependencies(type, dep.deps) { nextAction ->
                        if (nextAction == 0) {
                            // autoRequest is matchesMask(dep.type, type): true only if type is
                            // neither 0 nor -1 and holds every bit of dep.type, e.g. dep.type 0x20
                            // with type 608 (0x260) gives 0x20 and 0x260 = 0x20, so true.
                            val instance: AccountCallback = dep.creator()
                            Log.i(
                                TAG,
                                "start index $hexIndex $instance autoRequest $type"
                            )
                            // 真正启动实例
                            instance.start(matchesMask(dep.type, type)) { itemReady ->
                                if (itemReady != 0) {
                                    Log.i(
                                        TAG,
                                        "end index $hexIndex fail $itemReady error code $itemReady"
                                    )
                                    // Waiters receive depIndex rather than itemReady, so the
                                    // stored state becomes depIndex; a positive value lets the
                                    // next tryEnqueue start a new load.
                                    dep.notifyWaiters(depIndex)
                                } else {
                                    Log.i(TAG, "end index $hexIndex $itemReady")
                                    dep.notifyWaiters(itemReady)
                                }
                            }
                        } else {
                            dep.notifyWaiters(nextAction)
                            Log.i(
                                TAG,
                                "end index $hexIndex dep fail $nextAction"
                            )
                        }
                        true
                    }
                }

                // Nothing is called now; notifyWaiters invokes this callback when the running load
                // ends.
                STATE_WAITING -> {
                    // 另一个 waiter 正在跑，我们排队等结果
                    Log.i(TAG, "wait index $hexIndex ${dep.waiters.size}")
                }

                STATE_READY -> {
                    // 依赖已就绪
                    finishAction(0)
                }

                else -> {
                    // Any other stored state, such as a negative failure result, is reported as is
                    // with no new load.
                    finishAction(result)
                }
            }
        }

        // Replaces any earlier entry for the type, discarding its state and waiters.
        fun register(type: Int, deps: Array<Int>, creater: () -> AccountCallback) {
            registry[type] = DependencyState(creater, type, deps)
        }
    }

    class DependencyState(
        val creator: () -> AccountCallback,
        val type: Int,
        val deps: Array<Int>
    ) {
        /**
         * -3 means idle, -2 loading, 0 ready, and any other value is the last failure result.
         */
        var state: Int = STATE_IDLE
        /**
         * Each entry pairs a callback with the mask its requester passed.
         */
        var waiters = ArrayList<Pair<(Int) -> Boolean, Int>>()
        val hasReadyWaiter get() = waiters.any { matchesMask(type, it.second) }

        /** 尝试入队。返回值：-3=首发者需启动加载，-2=排队等，其它=当前状态 */
        fun tryEnqueue(targetType: Int, action: (Int) -> Boolean): Int {
            synchronized(this) {
                // A positive state is an earlier failure, so it is retried exactly like an idle
                // one.
                return if (state == STATE_IDLE || state > 0) {
                    // 未加载或上次失败：排入队列，由本次调用者启动加载
                    state = STATE_WAITING
                    waiters.add(action to targetType)
                    STATE_IDLE
                } else if (state == STATE_WAITING) {
                    waiters.add(action to targetType)
                    state
                } else {
                    state
                }
            }
        }

        /** 重置为未初始化状态，返回之前是否处于其它状态 */
        fun transitionFromIdle(): Boolean {
            synchronized(this) {
                // Returns true when the state was not idle; clearReady cascades to dependent types
                // only then.
                val isAlreadyIdle = state == STATE_IDLE
                state = STATE_IDLE
                return !isAlreadyIdle
            }
        }

        /** 通知所有等待器 */
        fun notifyWaiters(result: Int) {
            val callbacks: List<(Int) -> Boolean>
            synchronized(this) {
                if (result == 0) {
                    // Success removes every waiter after calling it once.
                    callbacks = waiters.map { it.first }
                    waiters.clear()
                } else {
                    // On failure every waiter is called, but only those with mask -1 are removed;
                    // the others stay queued and are called again with the next load's result.
                    callbacks = waiters.map { it.first }
                    // 移除掩码为 -1 的 waiter，其余保留等下一次重试
                    waiters.removeAll { it.second == -1 }
                }
                state = result
            }
            // Callbacks run after the lock is released, with the new state already stored.
            callbacks.forEach { it(result) }
        }
    }

    /**
     * Empty; an instance only receives results and loads nothing itself.
     */
    override fun start(autoRequest: Boolean, runnable: UploadResult<Int>) {}

    override fun onDestroy(owner: LifecycleOwner) {
        clearCallbacks()
    }

    /**
     * Tasks already posted are not cancelled: a readyRunnable that was captured before clearing
     * still runs.
     */
    fun clearCallbacks() {
        readyRunnable = null
        listener = null
    }
    override fun toString(): String = listener?.toString() ?: super.toString()

    fun attachLifecycle(owner: Lifecycle?) {
        // Posted to the UI thread because Lifecycle.addObserver must be called on the main thread.
        ThreadUtils.runOnUiThread {
            owner?.addObserver(this)
        }
    }

    override fun invoke(result: Int): Boolean {
        // Returning false keeps the failed index pending in runDependencies, so this instance can
        // still complete on a later success.
        if (result != 0 && groupType == 0) {
            if (debugEnabled) Log.i(TAG, "accept error wait $readyRunnable $listener $result")
            return false
        }
        if (debugEnabled) Log.i(TAG, "accept $readyRunnable $listener $result")
        val defaultHandler: Handler = AppRuntime.getInstance().getGlobalHandler()
        if (listener != null) {
            // Falls back to the global handler when none was supplied.
            ThreadUtils.runOnHandler(handler ?: defaultHandler) {
                listener?.accept(result)
            }
        }
        readyRunnable?.let { currentRunnable ->
            if (result == 0) {
                ThreadUtils.runOnHandler(
                    handler ?: defaultHandler,
                    currentRunnable
                )
            }
        }
        // Returning true tells runDependencies to stop waiting after a failure.
        return true
    }
}
