// Stand-in for Firebase platforminfo's LibraryVersionComponent.VersionExtractor.
package i3

interface a_2 {
    fun a(context: Any?): String
}
