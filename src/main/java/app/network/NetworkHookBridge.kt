/*
 * Receives messages from an in-page network hook, turns each complete API response into a
 * NetworkHookModel and hands it to the listener. Status messages are only logged. A response body
 * split into chunks is buffered in pendingChunks by hookId until every index has arrived, then
 * joined into one payload. parseModel then reads that payload: it decides whether the body or the
 * status is worth reporting, parses the body into a JSONArray and picks up a friendly name from
 * the request headers.
 */
package app.network

import android.util.Log
import android.webkit.JavascriptInterface

import platforms.Platform

import app.selbevex.fb.webview.PlatformLoginChecker

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener


/**
 * The page's network hook calls onNetworkRequest (as FbNetworkBridge, or through a web message
 * listener); each complete API response reaches listener as a NetworkHookModel.
 */
class NetworkHookBridge(val listener: (NetworkHookModel) -> Unit) {
    /**
     * Maps hookId to partly received bodies in insertion order; only assembleChunks reads or
     * changes it.
     */
    val pendingChunks = linkedMapOf<String, PendingChunkedPayload>()

    /**
     * Synchronized runs calls on this instance one at a time, so chunk bookkeeping never
     * interleaves.
     */
    @JavascriptInterface
    @Synchronized
    fun onNetworkRequest(json: String) {
        try {
            val jsonObject = JSONObject(json)
            if (jsonObject.optString("type") == "hookReady") {
                Log.d("FbNetwork", "Network hook ready: ${jsonObject.optString("url")}, fetchHooked=${jsonObject.optBoolean("fetchHooked")}, xhrHooked=${jsonObject.optBoolean("xhrHooked")}, hasBridge=${jsonObject.optBoolean("hasBridge")}")
                return
            }
            if (jsonObject.optString("type") == "hookError") {
                Log.e("FbNetwork", "Network hook error: ${jsonObject.optString("error")}")
                return
            }
            // A chunk that leaves its body incomplete returns null here, so nothing is emitted
            // yet.
            val assembled = assembleChunks(jsonObject) ?: return

            listener(parseModel(assembled) ?: return)
        } catch (e: Exception) {
            // This also catches exceptions thrown by the listener itself.
            Log.e("FbNetwork", "Parse network hook data failed")
        }
    }

    /**
     * Returns an unchunked message unchanged, null while chunks are still missing, and the rebuilt
     * payload once the last chunk lands.
     */
    fun assembleChunks(jsonObject: JSONObject): JSONObject? {
        if (!jsonObject.has("responseBodyChunk")) {
            return jsonObject
        }

        val now = System.currentTimeMillis()
        // Stale entries are swept only when a chunk arrives; any entry older than 30 s is dropped.
        pendingChunks.entries.removeAll { (_, pending) ->
            now - pending.createdAt > 30_000L
        }

        val hookId = jsonObject.optString("hookId")
        val index = jsonObject.optInt("responseBodyChunkIndex", -1)
        val count = jsonObject.optInt("responseBodyChunkCount", -1)
        // A missing count defaults to -1, so index < count fails and the chunk is ignored.
        if (hookId.isBlank() || index < 0 || index >= count) return null

        // Non-chunk fields come only from the first chunk seen for a hookId; later chunks
        // contribute just their text.
        val pending = pendingChunks.getOrPut(hookId) {
            val payload = JSONObject()
            jsonObject.keys().forEach { key ->
                if (key !in chunkKeys) payload.put(key, jsonObject.opt(key))
            }
            PendingChunkedPayload(payload, arrayOfNulls(count), System.currentTimeMillis())
        }
        // A count that differs from the first chunk's discards everything buffered for that
        // hookId.
        if (pending.chunks.size != count) {
            pendingChunks.remove(hookId)
            return null
        }
        pending.chunks[index] = jsonObject.optString("responseBodyChunk")
        // A repeated index overwrites its slot; completion needs every slot to be non-null.
        if (pending.chunks.any { it == null }) return null

        pendingChunks.remove(hookId)
        // For example, chunks "ab" and "cd" give "abcd" with responseBodyLength 4.
        val responseBody = pending.chunks.joinToString("") { it ?: "" }
        return pending.payload
            .put("responseBody", responseBody)
            .put("responseBodyLength", responseBody.length)
            .put("responseBodyTruncated", false)
    }

    companion object {
        val chunkKeys = setOf(
            "hookId",
            "responseBodyChunk",
            "responseBodyChunkIndex",
            "responseBodyChunkCount",
        )

        fun parseModel(json: JSONObject): NetworkHookModel? {
            val responseBody = json.optString("responseBody")
            val status = json.optInt("status", 200)
            // These statuses let a model be emitted even when the body is empty or not JSON.
            val hasAuthError = status == 401 || status == 403 || status == 429
            val requestUrl = json.optString("url")
            val responseUrl = json.optString("responseUrl").ifBlank { requestUrl }
            // The first Platform matching the request URL wins. A login path in the response URL
            // takes priority over inspecting an HTML body.
            val accountActionUrl = Platform.entries.find { domain ->
                PlatformLoginChecker.isPlatformUrl(domain, requestUrl)
            }?.let { domain ->
                when {
                    PlatformLoginChecker.isLoginPath(domain, responseUrl) -> PlatformLoginChecker.resolveLoginUrl(domain, responseUrl)
                    responseBody.trimStart().startsWith('<') -> PlatformLoginChecker.inspectPage(domain, responseUrl, responseBody)
                    else -> null
                }
            }
            // Placeholder bodies starting with these markers always yield null, even with an auth
            // error.
            if ((!responseBody.isBlank() || hasAuthError || accountActionUrl != null) &&
                !responseBody.startsWith("[non-text") &&
                !responseBody.startsWith("[response body read failed")
            ) {
                // For example, "for (;;); {\"a\":1}" becomes "{\"a\":1}".
                val trimmed = responseBody.trim().removePrefix("for (;;);").trim()
                val values = (
                    try {
                        val tokener = JSONTokener(trimmed)
                        val value = tokener.nextValue()
                        if (tokener.nextClean() == '\u0000' && (value is JSONObject || value is JSONArray)) {
                            JSONArray().put(value)
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                ) ?: run {
                    // Fall back to one JSON value per non-empty line.
                    val result = JSONArray()
                    // A single bad line makes the entire line-by-line parse null.
                    for (item in trimmed.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
                        val value = (
                            try {
                                val tokener = JSONTokener(item)
                                val parsed = tokener.nextValue()
                                if (tokener.nextClean() == '\u0000' && (parsed is JSONObject || parsed is JSONArray)) parsed else null
                            } catch (e: Exception) {
                                null
                            }
                        ) ?: return@run null
                        result.put(value)
                    }
                    result
                } ?: if (hasAuthError || accountActionUrl != null) JSONArray() else return null
                var friendlyName = ""
                val headers = json.optJSONObject("requestHeaders")
                // Header names are matched case-insensitively, and the first match is used.
                headers?.keys()?.asSequence()?.firstOrNull { key -> key.equals("x-fb-friendly-name", ignoreCase = true) }?.let { key -> friendlyName = headers.optString(key) }
                val requestBody = json.optString("requestBody")
                val documentToken = json.optString("documentToken")

                return NetworkHookModel(requestUrl, values, friendlyName, requestBody, documentToken, status, accountActionUrl)
            }
            return null
        }
    }
}
