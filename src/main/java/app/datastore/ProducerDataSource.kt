/*
 * Wraps the given function as a c2.b_2 and returns its result for each a call.
 */
package app.datastore

import java.io.IOException

class ProducerDataSource<T>(private val produceNewData: (c2.a_2) -> T) : c2.b_2<T> {
    @Throws(IOException::class)
    override suspend fun a(input: c2.a_2): T {
        return produceNewData(input)
    }

}
