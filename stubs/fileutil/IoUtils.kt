// Stand-in for Crashlytics' CommonUtils file-name hashing as the file-store branch uses it.
package fileutil

object IoUtils {
    @JvmStatic
    fun hashName(name: String): String = Integer.toHexString(name.hashCode())
}
