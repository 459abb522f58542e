// Stand-in for the datatransport dagger provider the Uploader factory resolves dependencies from.
package di

interface InstanceProvider {
    fun get(): Any?
}
