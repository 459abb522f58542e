/*
 * Routes each incoming broadcast to one handler, chosen by the integer subjectCase fixed at
 * construction. Each branch casts subject to the type that branch expects, so a mismatched case
 * and subject fails with a ClassCastException on the first broadcast. The secondary constructors
 * fix the case to 6, 0 or 4. Some branches finish their work inside onReceive, while cases 0, 5
 * and 9 hand it to a scheduler or executor and return at once.
 */
package app.core

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import androidx.activity.MultiKindRunnable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ScheduledMeasurementTask
import app.selbevex.fb.activities.main.MainActivity
import app.selbevex.fb.utils.DownloadUtils
import app.selbevex.fb.utils.ReviewAndAdGate
import com.google.android.gms.internal.ads.dg
import com.google.android.gms.internal.ads.gg0
import com.google.android.gms.internal.ads.gp
import com.google.android.gms.internal.ads.ju
import com.google.android.gms.internal.ads.no0
import com.google.android.gms.internal.ads.os0
import com.google.android.gms.internal.ads.pk0
import com.google.android.gms.internal.ads.q50
import com.google.android.gms.internal.ads.ru0
import com.google.android.gms.internal.ads.ue
import com.google.android.gms.internal.ads.uh
import com.google.android.gms.internal.ads.ux
import com.google.android.gms.internal.ads.vv1
import com.google.android.gms.internal.measurement.q4_2
import intents.IntentProcessor
import screen.ScreenStateTracker
import util.NetworkTypeWatcher
import java.util.WeakHashMap

// One receiver class serving several owners; subjectCase selects how subject handles the broadcast.
class DispatchReceiver(val subjectCase: Int, val subject: Any?) : BroadcastReceiver() {

    /**
     * Zero-argument form builds the case-6 receiver around the shared ru0.d instance.
     */
    constructor() : this(6, ru0.d)

    constructor(runtime: MeasurementRuntime) : this(0, runtime)

    /**
     * Only noisyListener becomes the subject; the gp argument is not stored.
     */
    constructor(gp: gp, noisyListener: no0) : this(4, noisyListener)

    override fun onReceive(context: Context?, intent: Intent?) {
        when (subjectCase) {
            0 -> {
                // Each logger or scheduler access is preceded by checkInitialized. A null intent,
                // a null action or an unrecognised action each produce a warning rather than an
                // exception.
                val runtime = subject as MeasurementRuntime
                if (intent == null) {
                    val logger = runtime.logger
                    MeasurementRuntime.checkInitialized(logger)
                    logger.warning.log("App receiver called with null intent")
                } else {
                    val action = intent.action
                    if (action == null) {
                        val logger = runtime.logger
                        MeasurementRuntime.checkInitialized(logger)
                        logger.warning.log("App receiver called with null action")
                    } else {
                        // Both known actions return early, so the unknown-action warning below is
                        // reached only by other actions.
                        when (action) {
                            "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                                q4_2.a()
                                // When TRIGGERS_ENABLED is off, the broadcast is dropped silently
                                // and does not reach the unknown-action warning.
                                if (!runtime.config.isEnabled(null, FeatureFlags.TRIGGERS_ENABLED)) {
                                    return
                                }
                                val logger = runtime.logger
                                MeasurementRuntime.checkInitialized(logger)
                                logger.verbose.log("App receiver notified triggers are available")
                                val scheduler = runtime.scheduler
                                MeasurementRuntime.checkInitialized(scheduler)
                                // The work is posted as task kind 14 and runs later on the
                                // scheduler, not inside onReceive.
                                scheduler.post(ScheduledMeasurementTask(14, runtime))
                                return
                            }

                            "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                                val logger = runtime.logger
                                MeasurementRuntime.checkInitialized(logger)
                                logger.verbose.log("[sgtm] App Receiver notified batches are available")
                                val scheduler = runtime.scheduler
                                MeasurementRuntime.checkInitialized(scheduler)
                                // Posts task kind 13 with this receiver as its argument.
                                scheduler.post(ScheduledMeasurementTask(13, this))
                                return
                            }
                        }

                        val logger = runtime.logger
                        MeasurementRuntime.checkInitialized(logger)
                        logger.warning.log("App receiver called with unknown action")
                    }
                }
            }

            1 -> {
                val activity = subject as MainActivity
                // Only download-complete broadcasts are handled. remove() both checks membership
                // and consumes the id: if id 42 is in activeDownloadIds it is removed and handled,
                // and a second broadcast for 42 finds nothing and is skipped.
                if (intent!!.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                    // -1 is the fallback when the extra is missing, and the next check rejects it.
                    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                    if (downloadId != -1L && DownloadUtils.activeDownloadIds.remove(downloadId)) {
                        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                        // The result is false when there is no DownloadManager, the query returns
                        // no cursor, the cursor is empty or has no status column, or the query
                        // throws; runCatching turns any exception into false.
                        val successful = if (manager == null) {
                            false
                        } else {
                            val query = DownloadManager.Query().setFilterById(downloadId)
                            runCatching {
                                // use() closes the cursor on every path.
                                manager.query(query)?.use { cursor ->
                                    if (!cursor.moveToFirst()) {
                                        false
                                    } else {
                                        val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                        columnIndex >= 0 &&
                                            cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL
                                    }
                                } ?: false
                            }.getOrDefault(false)
                        }
                        if (successful) {
                            // The activity is passed only while it is at least RESUMED; otherwise
                            // the gate receives null.
                            ReviewAndAdGate.requestReviewIfEligible(
                                context!!,
                                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) activity else null
                            )
                        }
                    }
                }
            }

            2 -> {
                (subject as dg).c()
            }

            3 -> {
                (subject as uh).d(3)
            }

            4 -> {
                // Any action other than AUDIO_BECOMING_NOISY is ignored.
                if ("android.media.AUDIO_BECOMING_NOISY" == intent!!.action) {
                    (subject as no0).e(ue(1))
                }
            }

            5 -> {
                // Wraps this receiver and the context as gg0 kind 5 and runs it on pk0's executor
                // a; onReceive does not wait for it to finish.
                val task = gg0(this, 5, context)
                (subject as pk0).a.execute(task)
            }

            6 -> {
                val tracker = subject as ru0
                // a() is called before b is updated, so a() still sees the previous value of b.
                // Actions other than screen off or on leave both unchanged.
                if (intent!!.action!! == Intent.ACTION_SCREEN_OFF) {
                    tracker.a(true, tracker.c)
                    tracker.b = true
                } else if (intent.action!! == Intent.ACTION_SCREEN_ON) {
                    tracker.a(false, tracker.c)
                    tracker.b = false
                }
            }

            7 -> {
                // The sticky broadcast replayed at registration is skipped, so only later
                // broadcasts reach player.k.
                if (!isInitialStickyBroadcast) {
                    val player = subject as ju
                    player.k(vv1.a(context, intent, player.I as q50?, player.H as AudioDeviceInfo?, player.j()))
                }
            }

            8 -> {
                (subject as ux).k()
            }

            // Defers the work to the watcher's executor as MultiKindRunnable kind 21.
            9 -> {
                (subject as NetworkTypeWatcher).executor.execute(MultiKindRunnable(this, 21, context))
            }

            10 -> {
                // Null intents are dropped without any logging.
                if (intent != null) {
                    (subject as IntentProcessor).process(intent)
                }
            }

            11 -> {
                val registry = subject as os0
                // The lock on registry is held while matching receivers are collected and while
                // they are called.
                synchronized(registry) {
                    // Matching receivers are gathered into a list first, so the WeakHashMap
                    // iteration finishes before any receiver code runs. Delivery order follows the
                    // map's iteration order.
                    val matching = ArrayList<BroadcastReceiver>()
                    for (entry in (registry.C as WeakHashMap<*, *>).entries) {
                        if ((entry.value as IntentFilter).hasAction(intent!!.action)) {
                            matching.add(entry.key as BroadcastReceiver)
                        }
                    }
                    for (receiver in matching) {
                        receiver.onReceive(context, intent)
                    }
                }
            }

            else -> {
                // This branch covers 12 and every other unlisted value. USER_PRESENT sets the flag
                // and SCREEN_OFF clears it, but SCREEN_ON leaves it unchanged, so after a
                // screen-on it stays false until USER_PRESENT arrives.
                val tracker = subject as ScreenStateTracker
                if (intent!!.action == "android.intent.action.USER_PRESENT") {
                    tracker.screenStateAvailable = true
                } else if (Intent.ACTION_SCREEN_OFF == intent.action) {
                    tracker.screenStateAvailable = false
                }
            }
        }
    }
}
