// Stand-in for Crashlytics' package-private MetaDataStore, as the library branches use it.
package metadata

import com.google.firebase.crashlytics.internal.persistence.FileStore
import java.io.File
import java.nio.charset.Charset

abstract class MetadataFileStore {
    abstract val fileStore: FileStore
    abstract fun writeKeyData(sessionId: String, keys: Map<*, *>, isInternal: Boolean)

    companion object {
        @JvmField
        val CHARSET: Charset = Charsets.UTF_8

        // Returns the list's toString text, whereas Crashlytics writes rollouts state as JSON.
        @JvmStatic
        fun serializeRollouts(rollouts: List<*>): String = rollouts.toString()

        @JvmStatic
        fun removeFile(file: File, message: String) {
            file.delete()
        }

        @JvmStatic
        fun deleteQuietly(file: File) {
            file.delete()
        }
    }
}
