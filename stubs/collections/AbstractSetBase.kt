// Stand-in for kotlin stdlib's merged AbstractMutableSet base (the int picks the merged variant) that BuiltSet extends.
package collections

abstract class AbstractSetBase(val kind: Int) : AbstractMutableSet<Any?>()
