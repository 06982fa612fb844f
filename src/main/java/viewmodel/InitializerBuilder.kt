/*
 * Builds a ViewModelProvider.Factory by letting a caller register ViewModel initializers, each
 * keyed by its reified ViewModel class, on an InitializerBuilder.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified VM : ViewModel> InitializerBuilder.addInitializer(
    noinline initializer: (ViewModelExtras) -> VM
) {
    add(VM::class, initializer)
}

fun buildFactory(builder: (InitializerBuilder) -> Unit): ViewModelProvider.Factory {
    val factoryBuilder = InitializerBuilder()
    builder.invoke(factoryBuilder)
    return factoryBuilder.build()
}
