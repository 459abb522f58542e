package ui.listeners

import app.scroll.DispatchAction
import app.selbevex.fb.App
import app.selbevex.fb.activities.main.MainActivity
import app.selbevex.fb.utils.AdConfigLoader
import app.selbevex.fb.utils.InterstitialAdManager
import callbacks.ActionCallback

class MainStartupTask(private val activity: MainActivity, private val step: Int) : ActionCallback {

    override fun invoke(): Any {
        when (step) {
            0 -> {
                val app = activity.application as App
                val next = MainStartupTask(activity, 1)

                // Holding the app lock keeps the queue add and the configReady check-and-set
                // atomic among callers that lock app.
                synchronized(app) {
                    val config = AdConfigLoader.httpClient

                    if (!AdConfigLoader.cachedConfig.initialized) {
                        next.invoke()
                    } else if (app.adsAllowed) {
                        next.invoke()
                    } else {
                        // Otherwise queue the next step and start the one-time initialization.
                        app.pendingCallbacks.add(next)
                        if (!app.configReady) {
                            // Set before initialize, so only the first caller to reach here starts
                            // initialization; later callers just queue.
                            app.configReady = true
                            InterstitialAdManager.instance.initialize(app, DispatchAction(6, app))
                        }
                    }
                }
            }
            else -> activity.runOnUiThread(androidx.activity.d_2(13, activity))
        }
        return Unit
    }
}
