// Stand-in for the merged analytics callback (kind 23) that ReportingComponent.logNoAdsFallback hands to the event logger.
package callbacks

class TaggedCallback(val target: Any?, val kind: Int, val context: android.content.Context?)
