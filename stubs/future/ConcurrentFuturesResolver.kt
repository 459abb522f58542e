// Stand-in for concurrent-futures' CallbackToFutureAdapter.Resolver under the name the callback branch implements; r() is its form in createTask.
package future

import t.h
import t.i

typealias FutureCompleter = h

interface FutureResolver : i {
    fun attach(completer: FutureCompleter): Any

    override fun r(completer: h): Any? = attach(completer)
}
