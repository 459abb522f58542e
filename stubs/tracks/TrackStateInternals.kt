// Stand-ins for an unidentified library's source configuration and state holder, as the merged callback class names them.
package tracks

import playerstate.StateSource

abstract class SourceConfig

abstract class StateHolder {
    abstract var source: StateSource
}
