// Stand-ins for the Crashlytics installation-id store and its record, as the file-store branch reads them.
package identity

abstract class IdentityStore {
    abstract fun load(context: android.content.Context): Any?

    companion object {
        lateinit var INSTANCE: IdentityStore
    }
}
