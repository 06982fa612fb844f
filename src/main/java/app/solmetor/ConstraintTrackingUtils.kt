package app.solmetor

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

/**
 * Holds the worker argument key and log tag. Both flag checks pass a fixed result
 * (ListenableWorker.Result failure or retry) to the future's set.
 */
object ConstraintTrackingUtils {
    const val argumentClassName: String = "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"
    val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

    fun hasFirstConstraintFlag(future: SettableFuture<ListenableWorker.Result>): Boolean {
        return future.set(ListenableWorker.Result.failure())
    }

    fun hasSecondConstraintFlag(future: SettableFuture<ListenableWorker.Result>): Boolean {
        return future.set(ListenableWorker.Result.retry())
    }
}
