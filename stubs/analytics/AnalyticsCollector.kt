// Stand-in for media3's DefaultAnalyticsCollector (its period queue tracker and player are private), as MultiTaskRunnable kind 0 reads them.
package analytics

import androidx.media3.common.Player
import app.crashreport.ReportingComponent

class AnalyticsCollector(val queueTracker: ReportingComponent?, val player: Player?)
