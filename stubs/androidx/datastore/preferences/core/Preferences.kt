// Stand-in for DataStore's Preferences and its typed key (datastore-preferences-core is not on the build's class path), as the library branches use them.
package androidx.datastore.preferences.core

abstract class Preferences {
    /**
     * Keys compare by identity; DataStore's Key equals any key with the same name.
     */
    class Key<T>(val name: String)
}
