/*
 * Maps each Library platform to its label string, and back from a stored name.
 */
package app.selbevex.fb.activities.library

import androidx.annotation.StringRes
import app.selbevex.fb.R

/**
 * The platforms the Library tab can show. Its name is the "platform" argument of PlatformLibraryFragment
 * and the value stored under "library_navigation/selected_platform".
 */
enum class SocialPlatform {
    FACEBOOK,
    INSTAGRAM,
    X;

    /**
     * The when is exhaustive, so adding a constant without a label does not compile.
     */
    @StringRes
    fun labelRes(): Int =
        when (this) {
            FACEBOOK -> R.string.platform_facebook
            INSTAGRAM -> R.string.platform_instagram
            X -> R.string.platform_x
        }

    companion object {
        // An unknown or missing name falls back to Facebook, the first platform.
        @JvmStatic
        fun fromName(name: String?): SocialPlatform = entries.firstOrNull { it.name == name } ?: FACEBOOK
    }
}
