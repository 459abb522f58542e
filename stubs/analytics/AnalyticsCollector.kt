// Stand-in for media3's DefaultAnalyticsCollector (its period queue tracker and player are private), as MultiTaskRunnable kind 0 reads them.
package analytics

import app.crashreport.ReportingComponent
import core.PlayerHandle

class AnalyticsCollector(val queueTracker: ReportingComponent?, val player: PlayerHandle?)
