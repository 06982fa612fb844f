/*
 * Creates ViewModels by matching the requested class against the given InitializerSpec entries and
 * running the matching initializer with the supplied extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelInitializerFactory(
    vararg val initializers: InitializerSpec<*>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: ViewModelExtras): T {
        // the last initializer registered for the class wins
        val result = initializers.fold(null as Any?) { acc, value ->
            if (value.clazz == modelClass)
                value.initializer(extras)
            else
                acc
        }
        // With no match the fold leaves null, which becomes IllegalArgumentException naming the
        // class; the cast to T is unchecked.
        return result as? T ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

}
