// Stand-in for media3's AudioManagerCompat holder of the system AudioManager.
package audio

import android.media.AudioManager

object AudioManagerHolder {
    @JvmField
    var audioManager: AudioManager? = null
}

// Stand-in for media3 AudioAttributes' private API 32 helper.
object AudioAttributesApi32 {
    /**
     * These leave the builder unchanged, unlike media3's helper, which sets spatialization on it.
     */
    @JvmStatic
    fun applySpatializationBehavior(builder: android.media.AudioAttributes.Builder) {
    }

    @JvmStatic
    fun applyContentSpatialized(builder: android.media.AudioAttributes.Builder) {
    }
}
