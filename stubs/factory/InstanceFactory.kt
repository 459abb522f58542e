// Stand-in for the datatransport dagger factory interface the merged handler implements.
package factory

interface InstanceFactory {
    fun get(): Any
}
