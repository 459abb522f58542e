// Stand-in for emoji2's DefaultEmojiCompatConfig whose config exposes its metadata loader (package-private in the served emoji2).
package emojiconfig

import android.content.Context

abstract class DefaultConfigFactory {
    abstract val loader: Any?

    companion object {
        @JvmStatic
        fun create(context: Context): DefaultConfigFactory? = null
    }
}
