// Stand-in for Crashlytics' AppData (internal to the served library), as ReportingComponent.create takes it.
package appdata

abstract class ApplicationData
