// Stand-in for an unidentified library's state base class that bridge/SelfReturningState extends.
package states

abstract class BaseState(val value: Int) {
    abstract fun unwrap(): BaseState
}
