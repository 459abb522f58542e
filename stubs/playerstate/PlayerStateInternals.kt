// Stand-ins for an unidentified player library's state types, as the merged callback class names them.
package playerstate

abstract class ValueBinder

abstract class StateSnapshot

abstract class StateSource

interface StateListener {
    fun onStateChanged(snapshot: StateSnapshot)
}
