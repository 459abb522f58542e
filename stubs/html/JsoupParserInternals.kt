// Stand-ins for jsoup's tree builder, tokeniser and character reader internals (not public in the served jsoup), as DelegatingAdapter names them.
package html

import com.google.android.gms.internal.ads.dw0
import dom.DocumentNode
import java.io.Reader

class HtmlParser {
    @JvmField
    var currentToken: dw0? = null

    @JvmField
    var stack: ArrayList<Any?>? = null

    @JvmField
    var reader: SourceReader? = null

    @JvmField
    var tokeniser: ParserReader? = null

    @JvmField
    var pending: Any? = null

    @JvmField
    var document: DocumentNode? = null

    /**
     * These three always throw here, where jsoup's tree builder starts a parse, pops its
     * open-element stack and processes the token.
     */
    fun start(input: Reader, baseUri: String, settings: Any?): Unit = throw UnsupportedOperationException()

    fun pop(): Any? = throw UnsupportedOperationException()

    fun process(token: dw0?): Boolean = throw UnsupportedOperationException()
}

class ParserContext

abstract class ParsedNode : dw0() {
    @JvmField
    var data: String? = null
}

abstract class ParserReader {
    @JvmField
    var charToken: ParsedNode? = null

    @JvmField
    var emitPending: Boolean = false

    @JvmField
    var state: State? = null

    @JvmField
    var reader: SourceReader? = null

    @JvmField
    val charBuffer = StringBuilder()

    @JvmField
    var pendingChars: String? = null

    @JvmField
    var emitted: dw0? = null

    abstract class State {
        abstract fun read(tokeniser: ParserReader, reader: SourceReader?)
    }
}

abstract class SourceReader {
    abstract fun close()
}

/** jsoup's document as home CallbackDispatcher case 12 hands it a string. */
abstract class HtmlDocument {
    abstract fun parseText(text: String): Any?
}
