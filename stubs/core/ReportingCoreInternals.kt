// Stand-in for Crashlytics' priority provider, as ReportingComponent names it.
package core

interface PriorityProvider
