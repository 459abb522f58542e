// Stand-in for the merged report continuation (kind 17), as ReportingComponent uses it.
package log

class ReportContinuation(val kind: Int, val owner: Any?)
