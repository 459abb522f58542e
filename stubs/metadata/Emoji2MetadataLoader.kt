// Stand-ins for emoji2's FontRequestMetadataLoader, MetadataRepoLoader and its callback (their lock and executor are private in the served emoji2).
package metadata

import java.util.concurrent.ThreadPoolExecutor

abstract class FontMetadataLoader {
    @JvmField
    val lock = Any()

    @JvmField
    var executor: java.util.concurrent.Executor? = null
}

interface MetadataLoader {
    fun load(callback: LoadCallback)
}

class LoadCallback(val initCallback: Any?, val executor: ThreadPoolExecutor)
