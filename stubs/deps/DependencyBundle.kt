// Stand-in for datatransport's Uploader factory dependencies, as the factory branch reads them.
package deps

abstract class DependencyBundle {
    abstract val contextSource: Any?
    abstract val backendSource: Any?
    abstract val eventSource: Any?
    abstract val schedulerSource: Any?
    abstract val executorComponent: Any?
    abstract val guardComponent: Any?
    abstract val workStore: Any?
}
