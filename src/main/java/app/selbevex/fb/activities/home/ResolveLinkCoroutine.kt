/*
 * Resolves a pasted link: it finds the link's platform, looks up a handler for it and passes the
 * handler a listener tagged with requestId. An unknown platform or a thrown exception is reported
 * to the fragment on the main thread.
 */
package app.selbevex.fb.activities.home

import androidx.lifecycle.LifecycleCoroutineScope
import handlers.HandlerRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.MultiTypeHandler

internal suspend fun resolveLink(
    link: String,
    fragment: HomeFragment,
    requestId: Long,
    ownerScope: LifecycleCoroutineScope
) {
    try {
        val domain = MultiTypeHandler.resolveSocialPlatform(link)
        val handler = domain?.let { HandlerRegistry.handlers[it] }
        // This branch is taken both when no platform is found and when the platform has no
        // registered handler.
        if (handler == null) {
            withContext(Dispatchers.Main) { fragment.deliverUnsupportedLink(requestId) }
            return
        }

        handler.handle(
            fragment.requireActivity(),
            link,
            ResolveResultListener(ownerScope, requestId, fragment)
        )
    } catch (e: Exception) {
        // Exceptions from platform lookup or from handle are reported as a failure for this
        // requestId.
        withContext(Dispatchers.Main) { fragment.deliverError(requestId, e) }
    }
}
