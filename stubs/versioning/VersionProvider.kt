// Stand-in for Play services' DynamiteModule.VersionPolicy.IVersions (its members are obfuscated in the served basement), as WorkLogger implements it.
package versioning

import android.content.Context

interface VersionProvider {
    fun getLocalVersion(context: Context, name: String): Int

    fun getRemoteVersion(context: Context, name: String, forceStaging: Boolean): Int
}
