// Stand-ins for jsoup's node tree as the library branches use it (its Document-to-parser link and typed iterator differ from the served API).
package dom

abstract class Node {
    abstract fun parent(): Node?
}

abstract class DocumentNode : Node() {
    abstract val document: Any?
}

abstract class HtmlDocument : Node()

class NodeIterator<T>(start: Any?, type: Class<*>?) : Iterator<T> {
    /**
     * Always empty here, unlike jsoup's NodeIterator, which walks the nodes from start.
     */
    override fun hasNext(): Boolean = false

    override fun next(): T = throw NoSuchElementException()
}

abstract class DomNode

abstract class TextLeaf : DomNode() {
    abstract fun getContent(): String
}

abstract class DataLeaf : DomNode() {
    abstract fun getContent(): String
}

abstract class RawLeaf : DomNode() {
    abstract fun getContent(): String
}
