// Stand-in for concurrent-futures' CallbackToFutureAdapter.Resolver under the name the callback branch implements; r() is its form in createTask.
package future

import t.Completer
import t.Resolver

typealias FutureCompleter = Completer

interface FutureResolver : Resolver {
    fun attach(completer: FutureCompleter): Any

    override fun r(completer: Completer): Any? = attach(completer)
}
