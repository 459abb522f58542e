// Stand-in for a firebase-sessions internal singleton (its datastore serializer) handed to ProviderFactory 8.
package com.google.firebase.sessions

class SessionDataSerializer private constructor() {
    companion object {
        @JvmField
        val a = SessionDataSerializer()
    }
}
