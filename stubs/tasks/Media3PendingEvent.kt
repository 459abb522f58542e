// Stand-in for the media3 Transformer listener event that a library branch queues.
package tasks

class PendingEvent(val source: Any?, val event: Any?)
