package app.selbevex.fb.activities.library

import app.instagram.auth.InstagramSession
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import app.utils.parseReelsTray

/**
 * Decodes a JSON-encoded string result and parses it together with the user id from the cookie.
 */
class ParseResultJson(
    private val result: String,
    private val cookie: String,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        var decoded = ""
        try {
            // Brackets turn the value into a one-element array, so a quoted string literal decodes
            // to its content. If it does not parse, an empty string is passed on.
            decoded = JSONArray("[" + this.result + "]").optString(0)
        } catch (e: Exception) {
            // Not valid JSON: parse an empty string instead
        }
        // Without a ds_user_id in the cookie no viewer can match, so none is taken.
        return decoded.parseReelsTray(
            InstagramSession.getDsUserId(cookie) ?: ""
        )
    }
}
