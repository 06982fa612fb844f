package func.vararg

import kotlin.jvm.internal.FunctionBase

/**
 * A function type that takes its arguments as a vararg array.
 */
@SinceKotlin("1.3")
interface VarargFunction<out R> : Function<R>, FunctionBase<R> {
    /**
     * The arguments arrive as one array, separate from the arity value.
     */
    fun invokeVararg(vararg args: Any?): R

    override val arity: Int
}
