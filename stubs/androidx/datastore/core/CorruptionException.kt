// Stand-in for DataStore core's CorruptionException (datastore-core is not on the build's class path).
package androidx.datastore.core

import java.io.IOException

class CorruptionException(message: String, cause: Throwable? = null) : IOException(message, cause)
