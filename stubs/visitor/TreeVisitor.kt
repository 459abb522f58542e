// Stand-in for jsoup's node visitor as the merged callback class implements it.
package visitor

import dom.DomNode

interface TreeVisitor {
    fun visit(node: DomNode, depth: Int)
}
