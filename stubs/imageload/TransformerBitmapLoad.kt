// Stand-in for media3 Transformer's image asset loader task (Transformer is not served), whose consumer kind 5 hands the loaded bitmap to.
package imageload

abstract class BitmapLoadTask {
    abstract val consumer: Any?
}
