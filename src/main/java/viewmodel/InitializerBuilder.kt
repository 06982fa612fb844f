/*
 * addInitializer registers a lambda under the reified VM class; buildFactory configures a fresh
 * InitializerBuilder and returns its build() result.
 */
package viewmodel

import androidx.lifecycle.c1_2
import androidx.lifecycle.z0_2

inline fun <reified VM : z0_2> InitializerBuilder.addInitializer(
    noinline initializer: (ViewModelExtras) -> VM
) {
    add(VM::class, initializer)
}

fun buildFactory(builder: (InitializerBuilder) -> Unit): c1_2.b_2 {
    val factoryBuilder = InitializerBuilder()
    builder.invoke(factoryBuilder)
    return factoryBuilder.build()
}
