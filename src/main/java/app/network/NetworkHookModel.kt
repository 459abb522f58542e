/*
 * Holds one captured response, with its body parsed into jsonArray.
 */
package app.network

import org.json.JSONArray

data class NetworkHookModel(
    val url: String,
    val jsonArray: JSONArray,
    val friendlyName: String,
    val requestBody: String,
    val documentToken: String,
    val status: Int,
    val accountActionUrl: String?,
)
