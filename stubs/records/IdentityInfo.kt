// Stand-in for the Crashlytics process/identity record whose id names the file store.
package records

abstract class IdentityInfo {
    abstract val id: String
}
