// Stand-in for the Firebase component factory lambda that returns a fixed library version.
package t1

class c_2(val kind: Int, val value: Any?)
