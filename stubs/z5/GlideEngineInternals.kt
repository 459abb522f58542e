// Stand-ins for Glide's package-private engine classes (ResourceWeakReference, EngineResource and its listener) named by the library branches.
package z5

import com.bumptech.glide.load.Key
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class a_2(key: Key?, resource: t_2?, queue: ReferenceQueue<Any?>) : WeakReference<Any?>(resource, queue) {
    @JvmField
    val a: Key? = key

    @JvmField
    val b: Boolean = false

    @JvmField
    var c: Any? = null
}

class t_2(resource: Any?, isMemoryCacheable: Boolean, isRecyclable: Boolean, key: Key?, listener: k_2)

interface k_2 {
    fun e(key: Key?, resource: t_2)
}
