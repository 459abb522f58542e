// Stand-in for the Firebase component factory lambda that returns a fixed library version.
package t1

class FixedValueFactory(val kind: Int, val value: Any?)
