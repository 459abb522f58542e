// Stand-in for Crashlytics' UserMetadata, whose store and user id are private in the served library.
package crashlytics

abstract class UserMetadataHolder {
    abstract val metadataStore: Any?
    abstract val userIdReference: Any?
}
