// Stand-ins for Glide's GifDrawable state, GifFrameLoader and its decoder's raw data (package-private in the served Glide), as ByteBufferTransformer reads them.
package gif

import java.nio.ByteBuffer

class AnimatedDrawable(@JvmField val state: GifState) {
    class GifState(@JvmField val loader: Any?)
}

class FrameLoader(@JvmField val decoder: Decoder) {
    class Decoder(@JvmField val data: ByteBuffer)
}

// GifDrawable as GifDrawableEncoder reads it: its state's frame loader.
class GifImage(@JvmField val state: State) {
    class State(@JvmField val frameLoader: Any?)
}
