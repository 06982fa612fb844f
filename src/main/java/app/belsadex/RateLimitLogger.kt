/*
 * Limits debug logging to one message per interval. The first call logs and starts a coroutine
 * that re-arms logging after each interval in which a message was logged, and stops after an
 * interval with no call. For example, with 1000 ms, calls at 0, 500 and 1200 log at 0 and 1200
 * only.
 */
package app.belsadex

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.proxy.Logger

class RateLimitLogger(private val intervalMs: Long = 1000) {
    @Volatile
    private var tokenPending = false

    @Volatile
    private var firstLogPending = true

    private fun requestToken() {
        tokenPending = true
        GlobalScope.launch(Dispatchers.Default) {
            delay(intervalMs)
            while (true) {
                if (firstLogPending) {
                    tokenPending = false
                    break
                }
                firstLogPending = true
                delay(intervalMs)
            }
        }
    }

    fun log(vararg obj: Any?) {
        if (firstLogPending) {
            firstLogPending = false
            Logger.d(*obj)
            if (!tokenPending) requestToken()
        } else if (!tokenPending) {
            requestToken()
        }
    }
}
