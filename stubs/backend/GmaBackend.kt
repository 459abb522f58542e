// Stand-ins for Google Mobile Ads request-body writer internals (not served), as DelegatingAdapter.writeJson uses them.
package backend

import android.util.JsonWriter
import java.security.MessageDigest

object BackendConfig {
    @JvmField
    val INSTANCE: Any = Any()
}

object DigestUtils {
    @JvmStatic
    fun digest(text: String, algorithm: String): String? = null
}

interface ContextProvider {
    @Throws(java.io.IOException::class)
    fun writeJson(writer: JsonWriter)

    fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest)
}
