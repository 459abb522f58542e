// Stand-ins for Firebase components' ComponentContainer, Qualified, Deferred and the guarded publisher (internal or absent in the served library), as ReportingComponent's restricted container uses them.
package dependencies

import events.EventPublisher
import inject.ValueProvider

class DependencyKey private constructor(val type: Class<*>) {
    companion object {
        @JvmStatic
        fun of(type: Class<*>): DependencyKey = DependencyKey(type)
    }
}

interface DeferredValue

interface DependencyContainer {
    fun get(anInterface: Class<*>): Any?

    fun getSet(anInterface: DependencyKey): Set<*>?

    fun getProvider(anInterface: Class<*>): ValueProvider?

    fun getSetProvider(anInterface: DependencyKey): ValueProvider?

    fun getQualifiedDeferred(anInterface: DependencyKey): DeferredValue?

    fun getQualifiedProvider(anInterface: DependencyKey): ValueProvider?

    fun getQualified(anInterface: DependencyKey): Any?
}

class GuardedPublisher(val delegate: EventPublisher) : EventPublisher
