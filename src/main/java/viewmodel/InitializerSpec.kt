/*
 * Pairs a class with the lambda that builds its instance from extras.
 */
package viewmodel

import androidx.lifecycle.z0_2

class InitializerSpec<T : z0_2> (
    val clazz: Class<T>,
    val initializer: (ViewModelExtras) -> T
)
