// Stand-ins for Firebase Sessions internals (obfuscated, not public in the served 2.0.7) that the library branches name.
package com.google.firebase.sessions

import com.google.firebase.inject.Provider

// Session repository: i tells whether a session is in progress, b() ends it.
class f1_2(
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

abstract class t0_2

abstract class p0_2

abstract class j1_2

abstract class e0_2

abstract class r_2

abstract class i {
    abstract val o: Provider<*>
}
