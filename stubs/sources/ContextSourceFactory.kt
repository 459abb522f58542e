// Stand-in for media3's DefaultDataSource.Factory as the asset-loader branch builds it.
package sources

class ContextSourceFactory(val context: android.content.Context, val kind: Int)
