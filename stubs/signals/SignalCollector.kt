// Stand-in for a Google Mobile Ads signal collector (not served) that app/status/ProviderFactory creates.
package signals

import android.content.Context

class SignalCollector(val context: Context)
