// Stand-in for OkHttp's MediaType as the library branch builds it: its patterns and constructor are not public in the served library.
package okhttp3

import java.util.regex.Pattern

class ParsedMediaType(val mediaType: String, val parameterNamesAndValues: Array<String>) {
    companion object {
        private const val TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)"
        private const val QUOTED = "\"([^\"]*)\""

        @JvmField
        val c: Pattern = Pattern.compile("$TOKEN/$TOKEN")

        @JvmField
        val d: Pattern = Pattern.compile(";\\s*(?:$TOKEN=(?:$TOKEN|$QUOTED))?")
    }
}
