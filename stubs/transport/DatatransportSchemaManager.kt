// Stand-in for datatransport's SchemaManager (package-private in the served library), as its factory in DelegatingAdapter builds it.
package transport

import android.content.Context

class TransportFactory(val schemaVersion: Int, val context: Context, val databaseName: String) {
    companion object {
        @JvmField
        val SCHEMA_VERSION: Int = 7
    }
}
