// Stand-in for the dagger Provider that datatransport's SchemaManager factory reads its context from.
package inject

interface InstanceProvider {
    fun get(): Any?
}
