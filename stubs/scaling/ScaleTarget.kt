// Stand-in for the unidentified library type that an abstract scaling callback takes.
package scaling

abstract class ScaleTarget
