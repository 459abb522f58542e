// Stand-in for the User Messaging Platform's consent configuration (not served), as ReportingComponent's consent factory reads it.
package consent

abstract class ConsentConfig
