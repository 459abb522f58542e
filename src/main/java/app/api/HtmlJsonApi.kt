package app.api

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

abstract class HtmlJsonApi constructor(
  context: Context,
  link: String,
  settings: (BaseApi) -> Unit
) : BaseApi(context, settings) {
  @JvmField
  val link: String
  @JvmField
  var document: Document? = null
  @JvmField
  var scripts: List<Element> = emptyList()

  init {
    this.link = link
  }

  /**
   * Yields the data of the element whose id is query, parsed as JSON, only when it is an
   * object. It gives null when there is no document, no match, blank text, a parse error, or an
   * array or primitive.
   */
  fun selectScriptJson(query: String): JSONObject? {
    val doc = document

    if (doc != null) {
      val element = doc.getElementById(query)

      // A script's JSON is its data; text() leaves script contents out.
      val text = element?.data()

      if (text.isNullOrBlank()) return null

      val json: Any? =
        try {
          JSONTokener(text).nextValue()
        } catch (ignored: Exception) {
          null
        }

      if (json is JSONObject) return json
    }

    return null
  }

  fun findValueByKey(key: String): Any? {
    var element: Element? = null

    for (script: Element in scripts) {
      // The match is a case-sensitive substring test on the raw markup. It can hit a key that
      // appears only inside a value, and only that first script is searched.
      if (script.html().contains(key, false)) {
        element = script
        break
      }
    }

    val text = element?.html()

    val json: Any? =
      if (text != null)
        try {
          JSONTokener(text).nextValue()
        } catch (ignored: Exception) {
          null
        }
      else null

    // Unparseable text or no matching script gives null, the same result as a key that is absent.
    return if (json != null) findValue(json, key) else null
  }

  open fun parseDocument() {
    val source = pageSource

    // With no source, document and scripts keep whatever the last successful parse left.
    if (source != null) {
      document = Jsoup.parse(source, "")

      val doc = document

      if (doc != null)
        scripts = doc.select("script[type=application/json]").toList()
    }
  }

  companion object {

    // Depth-first search for the first non-null value stored under the key.
    @JvmStatic
    fun findValue(json: Any?, key: String): Any? {
      if (json is JSONObject) {
        // A JSON null under the key counts as absent, so the search goes on into nested values.
        if (json.has(key) && !json.isNull(key)) return json.opt(key)

        var found: Any? = null

        // Later keys are still iterated once a value is found, but they are not searched.
        json.keys().forEach { if (found == null) found = findValue(json.opt(it), key) }

        return found
      }

      if (json is JSONArray) {
        var found: Any? = null

        (0 until json.length()).forEach { if (found == null) found = findValue(json.opt(it), key) }

        return found
      }

      return null
    }

    // Depth-first search for the first object carrying "image_versions2".
    @JvmStatic
    fun findMediaObject(json: Any?): JSONObject? {
      if (json is JSONObject) {
        // Only the key's presence is tested, so a null value still selects this object.
        if (json.has("image_versions2")) return json

        var found: Any? = null

        json.keys().forEach { if (found == null) found = findMediaObject(json.opt(it)) }

        return found as? JSONObject
      }

      if (json is JSONArray) {
        var found: Any? = null

        (0 until json.length()).forEach { if (found == null) found = findMediaObject(json.opt(it)) }

        return found as? JSONObject
      }

      return null
    }
  }

}
