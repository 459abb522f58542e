// Stand-ins for Firebase Sessions internals (obfuscated, not public in the served 2.0.7) that the library branches name.
package com.google.firebase.sessions

import com.google.firebase.inject.Provider

// Session repository: i tells whether a session is in progress, b() ends it.
class SharedSessionRepository(
    val settings: Any?,
    val sessionDetails: Any?,
    val sessionEvents: Any?,
    val sessionState: Any?,
    val dataStore: Any?,
    val sessionConfig: Any?,
    val taskContext: Any?,
) {
    @JvmField
    var i: Boolean = false

    fun b() {
        i = false
    }
}

abstract class SessionIdGenerator

abstract class FirelogPublisher

abstract class SessionTimeProvider

abstract class ProcessDataManager

abstract class FirebaseSessionsComponent

abstract class FirebaseSessionsComponentImpl {
    abstract val o: Provider<*>
}
