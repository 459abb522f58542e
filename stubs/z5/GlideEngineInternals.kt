// Stand-ins for Glide's package-private engine classes (ResourceWeakReference, EngineResource and its listener) named by the library branches.
package z5

import com.bumptech.glide.load.Key
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class ResourceWeakReference(key: Key?, resource: EngineResource?, queue: ReferenceQueue<Any?>) : WeakReference<Any?>(resource, queue) {
    @JvmField
    val a: Key? = key

    /**
     * Always false here, whereas Glide derives it from the resource's cacheability and retention
     * setting.
     */
    @JvmField
    val b: Boolean = false

    @JvmField
    var c: Any? = null
}

class EngineResource(resource: Any?, isMemoryCacheable: Boolean, isRecyclable: Boolean, key: Key?, listener: ResourceListener)

interface ResourceListener {
    fun e(key: Key?, resource: EngineResource)
}
