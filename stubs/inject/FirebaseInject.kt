// Stand-ins for the dagger-style factory and instance source that Firebase Sessions' and datatransport's generated factories use.
package inject

interface Factory {
    fun get(): Any
}

interface InstanceSource {
    fun get(): Any?
}

// A library factory whose no-op callbacks MultiTypeHandler implements.
interface InstanceFactory {
    fun onCleared()

    fun getTag(): String?

    fun onResourceReady(b: com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool, bitmap: android.graphics.Bitmap)
}
