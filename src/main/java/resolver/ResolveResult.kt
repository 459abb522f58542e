/*
 * The sealed parent lets a when over ResolveResult cover all three outcomes without an else
 * branch; ResolveFailure allows a null error.
 */
package resolver

import app.download.model.PostModel
import platforms.Platform

/** What resolving a pasted link gave: its media, a login the platform asks for, or an error. */
sealed class ResolveResult

data class ResolveSuccess(val post: PostModel) : ResolveResult()

// authUrl is the platform's login or checkpoint page when it named one.
data class ResolveAuthRequired(val platform: Platform, val authUrl: String?) : ResolveResult()

data class ResolveFailure(val error: Throwable?) : ResolveResult()
