package ui.listeners

import app.scroll.DispatchAction
import app.selbevex.fb.App
import app.selbevex.fb.activities.home.HomeFragment
import app.selbevex.fb.activities.main.MainActivity
import app.selbevex.fb.utils.AdConfigLoader
import app.selbevex.fb.utils.InterstitialAdManager

/** Step 0 starts the ads SDK once per process; step 1 runs when it is ready (or ads are off). */
class MainStartupTask(private val activity: MainActivity, private val step: Int) : () -> Unit {

    override fun invoke() {
        when (step) {
            0 -> {
                val app = activity.application as App
                val next = MainStartupTask(activity, 1)

                // Holding the app lock keeps the queue add and the configReady check-and-set
                // atomic among callers that lock app.
                synchronized(app) {
                    if (!AdConfigLoader.cachedConfig.adsEnabled) {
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
                            InterstitialAdManager.INSTANCE.initialize(app, DispatchAction(6, app))
                        }
                    }
                }
            }
            // Home's native ad waits for the SDK, so the one already on screen asks again now.
            else -> activity.runOnUiThread {
                (activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment?)?.loadNativeAd()
            }
        }
    }
}
