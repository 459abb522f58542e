/*
 * Picks one small conversion or check by kind and applies it to the argument. Each branch casts
 * the argument to the type it expects, so a wrong type throws ClassCastException, except in kind
 * 2, which returns null. Any kind not listed returns whether the argument is null.
 */
package app.selbevex.fb.activities.download

import android.util.Log
import androidx.datastore.core.CorruptionException
import com.google.firebase.sessions.settings.SessionConfigsSerializer
import org.json.JSONObject
import org.json.JSONTokener
import kotlin.random.Random

/** Several small one-argument functions, selected by [kind]. */
class MultiFunction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        when (kind) {
            0 -> {
                return Unit
            }
            1 -> {
                val ex = it as CorruptionException
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", ex)
                return SessionConfigsSerializer.b
            }
            2 -> {
                return it as? kotlinx.coroutines.CoroutineDispatcher
            }
            3 -> {
                val host = it as String
                // Matches the domain itself and its subdomains, so old.reddit.com gives true and
                // notreddit.com gives false.
                return host == "reddit.com" || host.endsWith(".reddit.com", false)
            }
            4 -> {
                val entry = it as Map.Entry<*, *>
                return (entry.key as String) + "=" + (entry.value as String)
            }
            5 -> {
                val json = it as JSONObject
                // optString yields an empty string for a missing key, so such objects give false.
                return json.optString("Format").equals("mp4", ignoreCase = true)
            }
            6 -> {
                return (it as okhttp3.Cookie).expiresAt <= System.currentTimeMillis()
            }
            7 -> {
                return (it as okhttp3.Cookie).expiresAt <= System.currentTimeMillis()
            }
            8 -> {
                val match = it as MatchResult
                // Unescapes the captured group as a JSON string literal.
                return runCatching {
                    // If parsing throws or the result is not a String, the branch returns null.
                    JSONTokener("\"" + match.groupValues[1] + "\"").nextValue() as? String
                }.getOrNull()
            }
            9 -> {
                val text = it as String
                // The text is trimmed both before and after the prefix is removed, so spaces
                // around the prefix do not keep it from being removed.
                return text.trim().removePrefix("for (;;);").trim()
            }
            10 -> {
                val text = it as String
                // Only the length is tested, so a whitespace-only string counts as non-empty.
                return text.length > 0
            }
            11 -> {
                // Random value in 65536..Int.MAX_VALUE.
                return Random.nextInt(2147418112) + 65536
            }
        }
        return it == null
    }
}
