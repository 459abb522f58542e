// Stand-ins for emoji2's flatbuffer tables (MetadataList, MetadataItem), whose offset reader and buffer fields are protected in the served library.
package a1

abstract class MetadataList {
    abstract val c: Int
    abstract val B: Any?
    abstract fun a(vtableOffset: Int): Int
}

abstract class MetadataItem {
    abstract val c: Int
    abstract val B: Any?
    abstract fun a(vtableOffset: Int): Int
}
