/*
 * Holds buffered chunks for one hookId, with their start time.
 */
package app.network

import org.json.JSONObject

data class PendingChunkedPayload(
    val payload: JSONObject,
    val chunks: Array<String?>,
    val createdAt: Long,
)
