// Stand-ins for media3's Player (as the analytics queue tracker takes it) and Crashlytics' priority provider, as ReportingComponent names them.
package core

interface PlayerHandle

interface PriorityProvider
