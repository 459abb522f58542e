// Stand-in for an entry of AndroidX core's MenuHostHelper provider list, as the menu branch reads it.
package menuhost

abstract class MenuProviderEntry {
    abstract val provider: Provider

    abstract class Provider {
        abstract fun handlesMenuItem(): Boolean
    }
}
