/*
 * Implements Lazy<Logger> by building a Logger from the stored category, tag and flags on the
 * first read of value, then reusing that same Logger afterwards.
 */
package logging

internal class DeferredLogger(
    val type: LogCategory,
    val tag: String,
    val flags: Int
) : Lazy<Logger> {

    private var cachedValue: Logger? = null

    override val value: Logger
        get() {
            if (cachedValue == null) {
                cachedValue = Logger(
                    type = type,
                    tag = tag,
                    flags = flags
                )
            }
            return cachedValue!!
        }

    override fun isInitialized(): Boolean = cachedValue != null
}
