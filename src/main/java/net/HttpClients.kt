package net

import app.scroll.ProviderFactory
import okhttp3.OkHttpClient

/** The app's shared OkHttp client; callers derive per-use settings with newBuilder(). */
object HttpClients {
    // ProviderFactory(9) builds it with 15-second connect, read and write timeouts.
    val client: Lazy<OkHttpClient> = lazy { ProviderFactory(9).compute() as OkHttpClient }
}
