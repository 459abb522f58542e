// Stand-ins for datatransport's client metrics and drop reason, as the library branches name them.
package metrics

abstract class MetricsResult

enum class DropReason {
    MESSAGE_TOO_OLD,
}
