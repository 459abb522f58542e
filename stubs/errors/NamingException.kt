// Stand-in for kotlinx-serialization-json's JsonException thrown for clashing @JsonNames (not served).
package errors

class NamingException(message: String) : RuntimeException(message)
