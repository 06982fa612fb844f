package app.solmetor

import androidx.work.Logger
import androidx.work.u_2
import b5.c_2

/**
 * Holds the worker argument key and log tag. Both flag checks pass a fixed value from u_2.a_2 to
 * the future's q.
 */
object ConstraintTrackingUtils {
    const val argumentClassName: String = "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"
    val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

    fun hasFirstConstraintFlag(future: c_2<u_2.a_2>): Boolean {
        return future.q(u_2.a_2.a())
    }

    fun hasSecondConstraintFlag(future: c_2<u_2.a_2>): Boolean {
        return future.q(u_2.a_2.d())
    }
}
