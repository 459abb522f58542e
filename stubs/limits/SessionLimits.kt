// Stand-in for Crashlytics' Settings.SessionData (internal to the served library), as MultiTypeHandler.parseSettings builds it.
package limits

class SessionLimits(val maxCustomExceptionEvents: Int, val maxCompleteSessionsCount: Int)
