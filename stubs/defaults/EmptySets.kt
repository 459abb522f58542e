// Stand-in for Firebase components' empty dependency set as ReportingComponent's container starts from it.
package defaults

object EmptySets {
    @JvmField
    val NONE: Set<Any?> = emptySet()
}
