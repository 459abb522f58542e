// Stand-in for Crashlytics' background worker (internal to the served library), as ReportingComponent.create takes it.
package dispatch

abstract class BackgroundDispatcher
