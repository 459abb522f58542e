// Stand-ins for AndroidX fragment's SpecialEffectsController and its animation info (internal in the served fragment), as MultiTaskRunnable kind 4 ends a view transition.
package support

import android.view.ViewGroup

abstract class TransitionHost {
    abstract val container: ViewGroup
}

abstract class AnimationInfo {
    // Completes the special effect.
    abstract fun d()
}

// Stand-in for media3's Util.closeQuietly-style close helper as kind 6 closes the metrics reporter.
object Closeables {
    @JvmStatic
    fun close(closeable: java.io.Closeable?) {
        // Rethrows IOException, which media3's Util.closeQuietly swallows.
        closeable?.close()
    }
}
