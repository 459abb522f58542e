// Stand-in for Glide's ResourceEncoder (its strategy is the EncodeStrategy enum in the served Glide), as MultiTypeHandler's GIF encoder implements it.
package encode

import com.bumptech.glide.load.Options
import java.io.File

interface FileEncoder {
    fun getEncodeStrategy(options: Options): Int

    fun encode(`object`: Any?, file: File, options: Options): Boolean
}
