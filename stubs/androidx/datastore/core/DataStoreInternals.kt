// Stand-in for the DataStore that Firebase Sessions' repository takes (datastore-core is not on the build's class path).
package androidx.datastore.core

abstract class SessionDataStore
