// Stand-ins for Firebase components' ComponentContainer and the guarded publisher (internal or absent in the served library), as ReportingComponent's restricted container uses them.
package dependencies

import com.google.firebase.components.Qualified
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import events.EventPublisher

interface DependencyContainer {
    fun get(anInterface: Class<*>): Any?

    fun getSet(anInterface: Qualified<*>): Set<*>?

    fun getProvider(anInterface: Class<*>): Provider<*>?

    fun getSetProvider(anInterface: Qualified<*>): Provider<*>?

    fun getQualifiedDeferred(anInterface: Qualified<*>): Deferred<*>?

    fun getQualifiedProvider(anInterface: Qualified<*>): Provider<*>?

    fun getQualified(anInterface: Qualified<*>): Any?
}

class GuardedPublisher(val delegate: EventPublisher) : EventPublisher
