// Stand-ins for kotlinx-serialization descriptors (not served): a class or enum's SerialDescriptor and its kind.
package descriptors

interface Declaration {
    fun elementCount(): Int

    fun elementName(index: Int): String

    fun elementAnnotations(index: Int): List<Annotation>

    fun kind(): DeclarationKind
}

enum class DeclarationKind { ENUM }
