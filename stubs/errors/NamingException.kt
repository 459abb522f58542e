// Stand-in for kotlinx-serialization-json's JsonException thrown for clashing @JsonNames (not on the build's class path).
package errors

class NamingException(message: String) : RuntimeException(message)
