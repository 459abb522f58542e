// Stand-ins for Google Mobile Ads util internals (request JSON writer, logging) that the library branches name.
package v7

import android.util.JsonWriter

interface g_2 {
    fun i(writer: JsonWriter)
}

object h {
    @JvmField
    val b: Any = Any()

    @JvmField
    var c: Boolean = false

    @JvmStatic
    fun d(writer: JsonWriter, headers: Map<*, *>?) {
    }
}
