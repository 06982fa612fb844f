/*
 * Pairs a ViewModel class with the function that builds it from ViewModelExtras.
 */
package viewmodel

import androidx.lifecycle.ViewModel

class InitializerSpec<T : ViewModel> (
    val clazz: Class<T>,
    val initializer: (ViewModelExtras) -> T
)
