// Stand-in for emoji2's EmojiCompatInitializer background loader (internal to the served emoji2), as the emoji branch reads its context.
package emojiinit

import android.content.Context

abstract class EmojiLoaderTask {
    abstract val context: Context
}
