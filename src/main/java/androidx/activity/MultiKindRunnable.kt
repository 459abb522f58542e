/*
 * Carries many small, unrelated jobs as one Runnable type: run switches on kind and casts target
 * and argument back to the types that branch expects. The branches reach into media playback, HLS
 * playlist refresh, effect and export pipelines, network-type detection, font and bitmap delivery,
 * crash reporting and UI messages. Nothing is checked at construction, so a wrong pairing of kind,
 * target and argument only fails once run executes. BackDispatcherProvider posts kind 0 to the
 * main looper. Branch 21 reads back the NetworkTypeWatcher that branch 20 wraps in a
 * DispatchReceiver.
 */
package androidx.activity

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ConditionVariable
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.Size
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.source.MediaSource

import androidx.media3.exoplayer.PlayerPlaybackInfo
import androidx.media3.exoplayer.ConcatenatedPlaylistTimeline

import app.selbevex.fb.R
import app.core.DispatchReceiver
import app.selbevex.fb.activities.library.LibraryScreen
import app.network.NetworkHookBridge
import app.selbevex.fb.webview.Result

import audio.AudioManagerHolder

import app.network.NetworkHookModel

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.ads.iy
import com.google.android.gms.internal.ads.jb_2
import com.google.android.gms.internal.ads.mg0
import com.google.android.gms.internal.ads.vh0
import com.google.android.gms.internal.ads.x8_2
import com.google.common.collect.ImmutableCollection
import com.google.common.collect.SizedImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.FirebaseCrashlytics

import compat.SerialRunner

import db.CrashReporter

import effect.FrameRenderer
import effect.OutputRenderer
import effect.Task
import effect.TaskExecutor
import effect.TextureInput


import fragment.EffectOperation
import fragment.EffectsController
import fragment.ViewStates


import holder.Holder

import java.util.Arrays
import java.util.concurrent.CountDownLatch


import platforms.Platform

import media.ClippingSettings
import media.MediaEntry
import media.MediaEntryBuilder

import names.NamePair

import playlist.PlaylistBundle



import refs.Ref

import reports.ReportQueue



import tasks.PendingEvent

import transformer.BitmapConsumer
import transformer.EditComposition
import transformer.EditedItem
import transformer.EditedItemBuilder
import transformer.ExportCallback
import transformer.ExportEvent
import transformer.ExportSession
import transformer.ItemSequence
import transformer.TransformerJob

import util.NetworkTypeWatcher

/**
 * One Runnable that picks its work by kind, with target and argument as its inputs. Any kind outside
 * 0 to 28 runs the TaskExecutor branch. If target or argument does not match the type that branch
 * casts to, a ClassCastException is thrown.
 */
class MultiKindRunnable : Runnable {

    /**
     * Fixed at construction. The AggregatingFuture and list constructors force 6 and 10, while the
     * general constructor takes it from the caller without any check.
     */
    @JvmField
    val kind: Int
    /**
     * target is what the branch acts on and argument is its input. Most branches cast them to
     * non-null types, so a null in either throws only when run reaches that cast.
     */
    @JvmField
    val target: Any?
    @JvmField
    val argument: Any?

    constructor(target: com.google.common.util.concurrent.AggregatingFuture, type: Int, future: ListenableFuture<*>) {
        // This constructor ignores type and always selects the branch that passes the future to
        // AggregatingFuture.t.
        this.kind = 6
        this.target = target
        this.argument = future
    }

    /**
     * The general constructor: type becomes kind unchanged, and target and argument are stored as
     * given, to be cast in run.
     */
    constructor(target: Any?, type: Int, argument: Any?) {
        this.kind = type
        this.target = target
        this.argument = argument
    }

    constructor(target: java.util.ArrayList<*>, operation: EffectOperation, controller: EffectsController) {
        // This constructor always selects branch 10, so the list and the operation are what run()
        // reads back.
        this.kind = 10
        this.target = target
        this.argument = operation
    }

    override fun run() {
        when (kind) {
            0 -> {
                var activity: ComponentActivityBase = target as ComponentActivityBase
                var dispatcher: BackPressedDispatcher = argument as BackPressedDispatcher

                ComponentActivityBase.P

                // Registers BackInvokerObserver with activity.c. BackDispatcherProvider posts this branch to the main
                // looper when it is called from another thread.
                activity.c.a(BackInvokerObserver(dispatcher, activity))
            }
            // Handles one PlaybackInfoUpdate. Its playback info is applied only when the pending
            // count reaches zero, and the code then decides whether a discontinuity is reported
            // and at which position.
            1 -> {
                var player: androidx.media3.exoplayer.PlayerImpl = target as androidx.media3.exoplayer.PlayerImpl
                var update: androidx.media3.exoplayer.PlaybackInfoUpdate = argument as androidx.media3.exoplayer.PlaybackInfoUpdate

                // a0 counts operations still waiting to be acknowledged. The playback info below
                // is applied only once this count drops to zero, so partial batches are held back.
                player.a0 -= update.c

                // Example: with a0 at 3 and update.c of 2, a0 becomes 1 and nothing is applied. A
                // later update with c of 1 brings it to 0 and applies that later update's info.
                var pendingAcks: Int = player.a0

                // A requested discontinuity is remembered in b0 and c0 across batches until a
                // batch reaches zero pending.
                if (update.d) {
                    // If several batches request a discontinuity before the count reaches zero,
                    // only the last requested b0 is kept.
                    player.b0 = update.e
                    player.c0 = true
                }

                if (pendingAcks == 0) {
                    // update.f must be a PlayerPlaybackInfo, or this cast throws. Its a is taken
                    // as the new timeline and compared with the player's current s0.a.
                    var timeline: Timeline = (update.f as PlayerPlaybackInfo).a

                    // When the old timeline had content and the new one is empty, t0 and u0 are
                    // reset to -1 and 0.
                    if (!player.s0.a.isEmpty() && timeline.isEmpty()) {
                        player.t0 = -1
                        player.u0 = 0L
                    }

                    if (!timeline.isEmpty()) {
                        // A non-empty new timeline must be a ConcatenatedPlaylistTimeline. Its h
                        // array is spread into a fixed-size list of child timelines.
                        var timelines: List<Any?> = Arrays.asList(*((timeline as ConcatenatedPlaylistTimeline).h))

                        // Each child timeline must map one to one onto an entry of M, or
                        // checkState throws before any entry is overwritten.
                        Assertions.checkState(timelines.size == player.M.size)

                        // Child i replaces the stored timeline of the i-th snapshot in M, so the
                        // order of h must follow the order of M.
                        for (i in 0 until timelines.size) {
                            (player.M[i] as androidx.media3.exoplayer.MediaSourceHolderSnapshot).b = timelines[i] as Timeline
                        }
                    }

                    // This is one above Long.MIN_VALUE. It stays as the position whenever no seek
                    // position applies.
                    var positionUs: Long = -9223372036854775807L
                    // Starts true. It is cleared only by the match check below or by the branch
                    // taken when no discontinuity is pending.
                    var discontinuity: Boolean = true

                    if (player.c0) {
                        // If the period id and the requested position both match the current
                        // state, no discontinuity is reported.
                        if ((update.f as PlayerPlaybackInfo).b.equals(player.s0.b) && (update.f as PlayerPlaybackInfo).d == player.s0.s) {
                            discontinuity = false
                        }

                        if (discontinuity) {
                            // Ads and empty timelines keep the raw requested position. Otherwise
                            // the period's offset in its window is added.
                            if (!timeline.isEmpty() && !(update.f as PlayerPlaybackInfo).b.isAd()) {
                                var info: PlayerPlaybackInfo = update.f as PlayerPlaybackInfo

                                var periodId: MediaSource.MediaPeriodId = info.b
                                var requestedPositionUs: Long = info.d

                                var periodUid: Any = periodId.periodUid

                                // player.L is a shared Period object that getPeriodByUid fills for
                                // the period's uid before its positionInWindowUs is read.
                                var period: Timeline.Period = player.L

                                timeline.getPeriodByUid(periodUid, period)

                                // For example, a request of 2_000_000 in a period placed 500_000
                                // into its window gives 2_500_000.
                                positionUs = requestedPositionUs + period.positionInWindowUs
                            } else {
                                // Example: an ad period, or any period in an empty timeline, with
                                // a requested position of 750_000 passes 750_000 through
                                // unchanged.
                                positionUs = (update.f as PlayerPlaybackInfo).d
                            }
                        }
                    } else {
                        // With no pending request, T gets the sentinel position and no
                        // discontinuity, whatever position the new info carries.
                        positionUs = -9223372036854775807L
                        discontinuity = false
                    }

                    // c0 is cleared before T runs, so the next batch starts without a pending
                    // discontinuity.
                    player.c0 = false

                    // T receives the new info, the constant 1, the discontinuity flag, the
                    // remembered b0 and the computed position. b0 itself is left as it is after
                    // the call.
                    player.T(update.f as PlayerPlaybackInfo, 1, discontinuity, player.b0, positionUs)
                }
            }
            // Refreshes the playlist bundle kept for the chunk's uri. The bundle is found through
            // the tracker held as the target of loader.A.
            2 -> {
                var loader: androidx.media3.exoplayer.hls.PlaylistLoader = target as androidx.media3.exoplayer.hls.PlaylistLoader
                var chunk: androidx.media3.exoplayer.hls.PlaylistChunk = argument as androidx.media3.exoplayer.hls.PlaylistChunk

                var trackerRef: Ref = loader.A

                var uri: Uri = chunk.m

                var tracker: androidx.media3.exoplayer.hls.PlaylistTracker = trackerRef.target as androidx.media3.exoplayer.hls.PlaylistTracker

                // If the map holds no entry for uri, get returns null and the cast to the non-null
                // PlaylistBundle throws before refresh is reached.
                var bundle: PlaylistBundle = tracker.z.B.get(uri) as PlaylistBundle

                bundle.refresh(true)
            }
            3 -> {
                var screen: LibraryScreen = target as LibraryScreen
                var response: NetworkHookModel = argument as NetworkHookModel

                // isSessionValid gets the response's documentToken together with the screen's
                // accountId. When it returns false, the response is ignored and nothing is shown.
                if (screen.isSessionValid(response.documentToken, screen.accountId)) {
                    screen.showError(R.string.instagram_saved_unavailable)
                }
            }
            4 -> {
                var context: Context = target as Context
                var failure: Exception = argument as Exception

                // The exception's message fills the format argument of msg_download_failed, and
                // the toast uses the long duration.
                Toast.makeText(context, context.getString(R.string.msg_download_failed, failure.message), Toast.LENGTH_LONG).show()
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                var callback: (Result) -> Unit = target as (Result) -> Unit

                var linkType: Platform = argument as Platform

                // Example: a Platform constant named FOO gives the message Unsupported FOO URL.
                var message: String = "Unsupported " + linkType.name + " URL"

                var error: IllegalArgumentException = IllegalArgumentException(message)

                // An unsupported link type is reported through the callback as an error result
                // instead of being thrown.
                callback.invoke(Result(error = error))
            }
            // Target and argument are the aggregate and the input future, as stored by the first
            // constructor or by a general call with kind 6.
            6 -> {
                var future: com.google.common.util.concurrent.AggregatingFuture = target as com.google.common.util.concurrent.AggregatingFuture
                var listenableFuture: ListenableFuture<*> = argument as ListenableFuture<*>

                future.t(listenableFuture)
            }
            // The same aggregate type as branch 6, but here the argument is a collection of values
            // passed to q instead of a single future.
            7 -> {
                var future: com.google.common.util.concurrent.AggregatingFuture = target as com.google.common.util.concurrent.AggregatingFuture
                var values: ImmutableCollection<*> = argument as ImmutableCollection<*>

                future.q(values)
            }
            8 -> {
                var reporter: CrashReporter = target as CrashReporter
                var key: String = argument as String

                // Clears the flag named by key by setting it to false.
                reporter.setFlag(key, false)
            }
            9 -> {
                var crashlytics: FirebaseCrashlytics = target as FirebaseCrashlytics
                var platform: String = argument as String

                // setCustomKey replaces any earlier value under this key, so later crash reports
                // carry only the most recent platform.
                crashlytics.setCustomKey("last_resolve_platform", platform)
            }
            // Target is the list of operations still pending. The operation is taken out of that
            // list before its final state is applied to the fragment's root view.
            10 -> {
                @Suppress("UNCHECKED_CAST")
                var operations: java.util.ArrayList<Any?> = target as java.util.ArrayList<Any?>

                var operation: EffectOperation = argument as EffectOperation

                // The contains check makes a second run a no-op, so the final state is applied and
                // the operation removed at most once.
                if (operations.contains(operation)) {
                    operations.remove(operation)

                    var view: View = operation.fragment.rootView

                    var finalState: Int = operation.finalState

                    ViewStates.applyState(view, finalState)
                }
            }
            11 -> {
                var fontCallback: ResourcesCompat.FontCallback = target as ResourcesCompat.FontCallback
                var typeface: Typeface = argument as Typeface

                // The typeface goes straight to onFontRetrieved on whichever thread runs this
                // branch.
                fontCallback.onFontRetrieved(typeface)
            }
            12 -> {
                var service: JobService = target as JobInfoSchedulerService
                var jobParameters: JobParameters = argument as JobParameters

                // Passing false for wantsReschedule tells the scheduler not to run this job again
                // for these parameters.
                service.jobFinished(jobParameters, false)
            }
            13 -> {
                var runner: SerialRunner = target as SerialRunner
                var runnable: Runnable = argument as Runnable

                try {
                    // The finally block schedules the next runnable even when this one throws. The
                    // exception still propagates to the caller.
                    runnable.run()
                } finally {
                    runner.scheduleNext()
                }
            }
            14 -> {
                var queue: ReportQueue = target as ReportQueue
                var countDownLatch: CountDownLatch = argument as CountDownLatch

                try {
                    var transport: com.google.android.gms.ads.nonagon.signalgeneration.g0_2 = queue.transport

                    var priority: Priority = Priority.HIGHEST

                    // Only the priority of the transport's context is changed before the upload. A
                    // failed cast of transport.z is also an Exception, so it lands in the same
                    // catch.
                    var context: TransportContext = (transport.z as TransportContext).withPriority(priority)

                    TransportRuntime.getInstance().uploader.logAndUpdateState(context, 1)
                } catch (exception: Exception) {
                    // Sending is best effort; the latch is released either way.
                }

                // The countdown sits outside the try, so waiters on the latch are released whether
                // or not the upload succeeded.
                countDownLatch.countDown()
            }
            15 -> {
                var context: Context = target as Context
                var gate: ConditionVariable = argument as ConditionVariable

                // getSystemService may return null, so the holder can end up null. The gate opens
                // only after the assignment, so waiters see the stored value.
                AudioManagerHolder.audioManager = context.getSystemService("audio") as AudioManager?

                gate.open()
            }
            16 -> {
                var source: com.google.android.gms.ads.nonagon.signalgeneration.g0_2 = target as com.google.android.gms.ads.nonagon.signalgeneration.g0_2
                var event: ExportEvent = argument as ExportEvent

                var handler: mg0 = source.z as mg0

                // The export event is wrapped with its source in a PendingEvent and handed,
                // together with -1, to the handler's e.
                handler.e(-1, PendingEvent(source, event))
            }
            17 -> {
                var consumer: BitmapConsumer = target as BitmapConsumer
                var bitmap: Bitmap = argument as Bitmap

                // The bitmap object is handed over as it is, without being copied here.
                consumer.accept(bitmap)
            }
            // Handles one step of a TransformerJob. The built list and the encoder names go into
            // the job's result builder, and then the job's state chooses the next step.
            18 -> {
                var callback: ExportCallback = target as ExportCallback
                var listBuilder: com.google.common.collect.ImmutableListBuilder = argument as com.google.common.collect.ImmutableListBuilder

                var jobHolder: Holder = callback.jobHolder
                var builtList: SizedImmutableList = listBuilder.g()
                var encoderNames: NamePair = callback.encoderNames
                // Either name may be null. A null leaves the matching field of the result builder
                // unchanged.
                var firstName: String? = encoderNames.first as String?
                var secondName: String? = encoderNames.second as String?
                var job: TransformerJob = jobHolder.value as TransformerJob
                var resultBuilder: x8_2 = job.resultBuilder

                (resultBuilder.o as com.google.common.collect.ImmutableListBuilder).d(builtList)

                if (firstName != null) {
                    resultBuilder.b = firstName
                }

                if (secondName != null) {
                    resultBuilder.e = secondName
                }

                // The pending task is cleared before the state is examined, so every branch below
                // sees it as null.
                job.pendingTask = null

                // Worked example: state 6 sets m and then finishes the job, and states such as 4
                // or 7 finish it directly. State 5 becomes 6 and reads the first item of the first
                // sequence.
                var state: Int = job.state

                // State 1 moves the job to 2 and rebuilds the composition. The other states are
                // handled inside this block.
                if (state != 1) {
                    if (state == 2) {
                        job.session = null
                        job.state = 3
                        ExportSession.intervalUs
                        throw NullPointerException()
                    }
                    if (state == 3) {
                        job.state = 4
                        throw NullPointerException()
                    }
                    // Apart from 5, every state finishes the job. State 6 first sets m to 1 on the
                    // result builder.
                    if (state != 5) {
                        if (state == 6) {
                            resultBuilder.m = 1
                            TransformerJob.finish(job)
                        } else {
                            TransformerJob.finish(job)
                        }
                        return
                    }
                    // Reading sequences.get(0) and then items.get(0) needs a non-empty first
                    // sequence, or get throws.
                    job.state = 6
                    var composition: EditComposition = job.composition
                    var firstItem: EditedItem = (composition.sequences.get(0) as ItemSequence).items.get(0) as EditedItem
                    throw NullPointerException()
                }

                // From here the composition is rebuilt. Every item loses its audio, and each
                // sequence's first item gets a recomputed clipping start.
                job.state = 2

                var composition: EditComposition = job.composition
                var compositionBuilder: EditComposition = composition.buildUpon()
                var sequences: com.google.common.collect.ArrayBackedImmutableList = composition.sequences
                var newSequences: java.util.ArrayList<Any?> = java.util.ArrayList()

                // Sequence order and item order are kept, so the rebuilt composition lines up
                // index for index with the original one.
                for (sequenceIndex in 0 until sequences.size) {
                    var items: SizedImmutableList = (sequences.get(sequenceIndex) as ItemSequence).items
                    var newItems: java.util.ArrayList<Any?> = java.util.ArrayList()

                    // items.B serves as the number of items in this sequence.
                    for (itemIndex in 0 until items.B) {
                        var item: EditedItem = items.get(itemIndex) as EditedItem
                        var itemBuilder: EditedItemBuilder = item.buildUpon()
                        var mediaEntry: MediaEntry = item.mediaItem

                        // Only the first item of each sequence gets its clipping start rewritten.
                        if (itemIndex == 0) {
                            var clippingBuilder: iy = mediaEntry.clipping.buildUpon()
                            var startPositionMs: Long = mediaEntry.clipping.startPositionMs
                            // Example: a start of 1500 ms becomes 0 + 1_500_000 us and then 1500
                            // ms again. The value is written back through the clipping builder in
                            // whole milliseconds.
                            var clippedStartMs: Long = Util.usToMs(Util.msToUs(0L) + Util.msToUs(startPositionMs))
                            // A negative clipped start is rejected by checkArgument.
                            Assertions.checkArgument(clippedStartMs >= 0L)
                            clippingBuilder.a = clippedStartMs
                            var clipping: ClippingSettings = ClippingSettings(clippingBuilder)
                            var entryBuilder: MediaEntryBuilder = mediaEntry.buildUpon()
                            // Only the clipping of the media entry is replaced; the entry builder
                            // comes from buildUpon on the original entry.
                            entryBuilder.clipping = clipping.buildProperties()
                            itemBuilder.mediaItem = entryBuilder.build()
                        }

                        // Every rebuilt item, not only the first, has its audio removed.
                        itemBuilder.removeAudio = true

                        // All other fields are copied from the item builder. The only changes are
                        // therefore removeAudio and, for a first item, the clipping.
                        newItems.add(
                            EditedItem(
                                itemBuilder.mediaItem,
                                itemBuilder.removeAudio,
                                itemBuilder.removeVideo,
                                itemBuilder.durationUs,
                                itemBuilder.frameRate,
                                itemBuilder.effects
                            )
                        )
                    }

                    // Each rebuilt sequence gets its own Holder. Its value is a list builder
                    // created with 4 and filled with the new items, and ItemSequence is built from
                    // that holder.
                    var sequenceHolder: Holder = Holder()
                    var sequenceBuilder: com.google.common.collect.ImmutableCollectionBuilder = com.google.common.collect.ImmutableListBuilder(4)
                    sequenceBuilder.d(newItems)
                    sequenceHolder.value = sequenceBuilder
                    newSequences.add(ItemSequence(sequenceHolder))
                }

                // An empty composition fails here, before the builder is given the new sequences.
                Assertions.checkArgument(!newSequences.isEmpty(), "The composition must contain at least one EditedMediaItemSequence.")
                compositionBuilder.sequences = com.google.common.collect.ArrayBackedImmutableList.m(newSequences)
                compositionBuilder.build()

                var session: ExportSession = job.session
                // The session must still be in state 1. checkState throws otherwise, and the state
                // is not advanced.
                Assertions.checkState(session.state == 1)
                session.state = 2
                throw NullPointerException()
            }
            // Stores a new value in C. Only if it differs from the old value is it pushed on to
            // the player.
            19 -> {
                var volumeHolder: com.google.android.gms.ads.nonagon.signalgeneration.g0_2 = target as com.google.android.gms.ads.nonagon.signalgeneration.g0_2
                var newValue: Any? = argument
                // oldValue is read before C is overwritten, so the comparison below sees the
                // previous value.
                var oldValue: Any? = volumeHolder.C

                volumeHolder.C = newValue

                // The stored value is replaced first, and the player is told only when the value
                // actually changed. The !! requires an earlier value to be present.
                if (!oldValue!!.equals(newValue)) {
                    // The player is reached through volumeHolder.B, which must be a
                    // ComponentListener for this cast to pass.
                    var player: androidx.media3.exoplayer.PlayerImpl = (volumeHolder.B as androidx.media3.exoplayer.ComponentListener).c
                    // Once the values differ, both must be Int, or a cast throws after C has
                    // already been replaced.
                    oldValue as Int
                    var value: Int = newValue as Int
                    player.V()
                    // Both Q calls carry the same value, and listeners then get event 21 with it.
                    player.Q(1, value, 10)
                    player.Q(2, value, 10)
                    player.J.e(21, androidx.media3.exoplayer.AudioSessionIdEvent(value))
                }
            }
            20 -> {
                var watcher: NetworkTypeWatcher = target as NetworkTypeWatcher
                var context: Context = argument as Context

                var filter: IntentFilter = IntentFilter()

                // Only the connectivity-change action is in the filter, so the new receiver is not
                // registered for any other broadcast.
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")

                // Registers for connectivity-change broadcasts, with DispatchReceiver kind 9 wrapping
                // the watcher.
                context.registerReceiver(DispatchReceiver(9, watcher), filter)
            }
            21 -> {
                var receiver: DispatchReceiver = target as DispatchReceiver
                var context: Context = argument as Context

                // The receiver's subject must be a NetworkTypeWatcher. The context is used only to
                // look up system services.
                var watcher: NetworkTypeWatcher = receiver.subject as NetworkTypeWatcher
                var connectivityManager: ConnectivityManager? = context.getSystemService("connectivity") as ConnectivityManager?

                // 0 unknown or unavailable, 1 offline; the rest follow the connection type and subtype.
                var networkType: Int = 3

                if (connectivityManager == null) {
                    networkType = 0
                } else {
                    var networkInfo: NetworkInfo? = null
                    var accessDenied: Boolean = false

                    try {
                        // Reading activeNetworkInfo can throw SecurityException without the
                        // network-state permission. That case is reported as 0.
                        networkInfo = connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        accessDenied = true
                    }

                    if (accessDenied) {
                        networkType = 0
                    } else if (networkInfo == null || !networkInfo.isConnected) {
                        networkType = 1
                    } else {
                        // Example: type 1 gives 2 whatever the subtype. Type 0 with subtype 13
                        // gives 5, and with an unlisted subtype such as 16 gives 6. An unlisted
                        // type gives 8.
                        when (networkInfo.type) {
                            0, 4, 5 -> {
                                networkType = when (networkInfo.subtype) {
                                    1, 2 -> 3
                                    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                    13 -> 5
                                    18 -> 2
                                    // Subtype 20 maps to 9 only on API 29 and above. On older
                                    // versions it maps to 0.
                                    20 -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
                                    else -> 6
                                }
                            }
                            1 -> networkType = 2
                            6 -> networkType = 5
                            9 -> networkType = 7
                            else -> networkType = 8
                        }
                    }
                }

                // From API 31 on, value 5 leads to a telephony callback being registered and
                // unregistered at once. On success no update is sent from here. On a
                // RuntimeException the plain value 5 is reported instead.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        var telephonyManager: TelephonyManager = context.getSystemService("phone") as TelephonyManager
                        var callback: vh0 = vh0(1, watcher)
                        telephonyManager.registerTelephonyCallback(watcher.executor, callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        // Only RuntimeException is caught. The failing step can be the service
                        // lookup, the cast, or either callback call.
                        watcher.updateNetworkType(5)
                    }
                } else {
                    // Any value other than 5, and any value below API 31, goes straight to the
                    // watcher.
                    watcher.updateNetworkType(networkType)
                }
            }
            22 -> {
                var listener: NetworkHookBridge = target as NetworkHookBridge
                var url: String = argument as String

                // The url is forwarded unchanged to the bridge's onNetworkRequest.
                listener.onNetworkRequest(url)
            }
            23 -> {
                var input: TextureInput = target as TextureInput
                var exception: Exception = argument as Exception

                // The timestamp argument here and in the following error branches is the same
                // sentinel, one above Long.MIN_VALUE.
                input.listener.onError(VideoFrameProcessingException.from(exception, -9223372036854775807L))
            }
            24 -> {
                var renderer: FrameRenderer = target as FrameRenderer
                var exception: InterruptedException = argument as InterruptedException

                // An InterruptedException from FrameRenderer takes the same error path as branch
                // 23, with the same sentinel timestamp.
                renderer.listener.onError(VideoFrameProcessingException.from(exception, -9223372036854775807L))
            }
            25 -> {
                var renderer: FrameRenderer = target as FrameRenderer
                var formatEvent: jb_2 = argument as jb_2

                // formatEvent.c must hold a Format, and its frameRate is passed on unchanged.
                var format: Format = formatEvent.c as Format

                renderer.listener.onFrameRateChanged(format.frameRate)
            }
            26 -> {
                var renderer: OutputRenderer = target as OutputRenderer
                var exception: InterruptedException = argument as InterruptedException

                // OutputRenderer reports an InterruptedException here and a GlException in branch
                // 27, both through the same onError call.
                renderer.listener.onError(VideoFrameProcessingException.from(exception, -9223372036854775807L))
            }
            27 -> {
                var renderer: OutputRenderer = target as OutputRenderer
                var exception: GlUtil.GlException = argument as GlUtil.GlException

                renderer.listener.onError(VideoFrameProcessingException.from(exception, -9223372036854775807L))
            }
            28 -> {
                var renderer: OutputRenderer = target as OutputRenderer
                var size: Size = argument as Size

                // Width and height reach the listener as two separate ints taken from the Size.
                renderer.listener.onOutputSizeChanged(size.width, size.height)
            }
            else -> {
                var executor: TaskExecutor = target as TaskExecutor
                var task: Task = argument as Task

                try {
                    // Exceptions from the task go to the executor instead of propagating. Errors
                    // are not caught here.
                    task.run()
                } catch (exception: Exception) {
                    executor.handleException(exception)
                }
            }
        }
    }
}
