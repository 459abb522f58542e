/*
 * One class implementing many single-method callback interfaces, where each instance serves one
 * role. kind, fixed at construction, picks the branch inside methods that have several, and target
 * is the object that branch casts to and acts on. Roles span caption and timestamp handling, task
 * continuations, event store database jobs, login results and window insets for screens, swipe
 * refresh, web message forwarding and completing futures from coroutines. A kind and target that
 * do not match fail with ClassCastException only when the callback runs. Methods without a when
 * use target the same way for every kind.
 */
package callbacks

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.os.CancellationSignal
import android.webkit.WebView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.util.Util
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.help.HelpActivity
import app.selbevex.fb.activities.library.BookmarksTab
import app.selbevex.fb.activities.library.FacebookSavedFragment
import app.selbevex.fb.activities.library.InstagramSavedFragment
import app.selbevex.fb.activities.library.InstagramStoriesFragment
import app.selbevex.fb.activities.library.LikesTab
import app.selbevex.fb.activities.library.PlatformLibraryFragment
import app.selbevex.fb.activities.library.SocialPlatform
import app.selbevex.fb.activities.library.SocialRecoveryObserver
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.utils.LoadResult

import com.google.android.gms.ads.nonagon.signalgeneration.g0_2
import com.google.android.gms.internal.ads.q2_2
import com.google.android.gms.internal.ads.wc_2
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

import captions.CaptionReader
import dom.DataLeaf
import dom.DomNode
import dom.RawLeaf
import dom.TextLeaf
import future.FutureCompleter
import future.FutureResolver
import http.HttpRequestBuilder
import mapping.CursorMapper
import mediautil.ListenerEvent
import mediautil.ParsableBytes
import mediautil.ValueConsumer
import messaging.CompletionListener
import metrics.DropReason
import platforms.Platform
import player.DelayedTask
import player.PlaybackController
import playerref.PlayerRef
import playerstate.StateListener
import playerstate.StateSnapshot
import playerstate.StateSource
import playerstate.ValueBinder
import queue.ItemQueue
import queue.QueueConfig
import queue.QueueItem
import screen.PendingOperation
import sei.SeiConsumer
import sei.SeiUtils
import store.EventStore
import timing.TimeMapper
import tracks.SourceConfig
import tracks.StateHolder
import gb.CookieUtils
import visitor.TreeVisitor
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import app.network.NetworkHookBridge


import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * Shared callback implementation; [kind] selects which behaviour an instance
 * provides and [target] is the object it acts on.
 */
class CallbackDispatcher : Deferred.DeferredHandler<Any?>, ListenerEvent, FutureResolver, CompletionListener,
	ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener, Continuation<Any?, Any?>, CancellationSignal.OnCancelListener,
	SynchronizationGuard.CriticalSection<Any?>, TreeVisitor, TimeMapper, SeiConsumer, ValueConsumer, SwipeRefreshLayout.OnRefreshListener, DelayedTask, WebViewCompat.WebMessageListener {

	/**
	 * Unmatched values fall to each method's else branch, and those branches differ per method.
	 */
	@JvmField
	val kind: Int

	/**
	 * Its required type depends on the method called and, where there is a when, on kind.
	 */
	@JvmField
	val target: Any

	constructor(kind: Int, target: Any) {
		this.kind = kind
		this.target = target
	}

	/**
	 * Fixes kind to 24, so send takes its 24 branch.
	 */
	constructor(target: g0_2, config: QueueConfig) {
		kind = 24
		this.target = target
	}

	/**
	 * Kind 29 reaches send's else branch, which assigns target as the holder's source.
	 */
	constructor(config: SourceConfig, target: StateSource) {
		kind = 29
		this.target = target
	}

	/**
	 * checkNotNull throws IllegalStateException before the listener is told if the controller has
	 * no owner.
	 */
	override fun run(binder: ValueBinder) {
		val controller = (target as PlayerRef).controller as PlaybackController
		checkNotNull(controller.owner)
		controller.listener.onChanged(binder)
	}

	/**
	 * Each value must be a QueueItem or the cast throws.
	 */
	override fun accept(value: Any) {
		(target as ItemQueue).offer(value as QueueItem)
	}

	/**
	 * Kind 1 hands the snapshot to a state listener; any kind other than 1 or 24 assigns target as
	 * the listener's source.
	 */
	override fun send(listener: Any) {
		when (kind) {
			1 -> {
				val snapshot = target as StateSnapshot
				(listener as StateListener).onStateChanged(snapshot)
			}
			24 -> {
				target as g0_2
				listener as LoadResult
			}
			else -> {
				val source = target as StateSource
				(listener as StateHolder).source = source
			}
		}
	}

	override fun consume(timeUs: Long, data: ParsableBytes) {
		when (kind) {
			// Kind 20 uses consumeOne, others consumeAll; both write to the reader's outputs.
			20 -> SeiUtils.consumeOne(timeUs, data, (target as CaptionReader).outputs)
			else -> SeiUtils.consumeAll(timeUs, data, (target as CaptionReader).outputs)
		}
	}

	override fun onActivityResult(result: ActivityResult) {
		when (kind) {
			6 -> {
				val fragment = target as PlatformLibraryFragment
				// Runs for every result, so the button reflects a cancelled login too.
				fragment.updateLoginButton()
				if (result.resultCode == Activity.RESULT_OK) {
					val context = fragment.requireContext()
					val platform = when (fragment.getPlatform()) {
						SocialPlatform.FACEBOOK -> Platform.FACEBOOK
						SocialPlatform.INSTAGRAM -> Platform.INSTAGRAM
						SocialPlatform.X -> Platform.X
					}
					// Child pages reload only when a session was actually stored for the
					// fragment's platform.
					if (CookieUtils.hasSavedSession(context, platform)) {
						// Reload every child page so it picks up the new login
						val first = fragment.childFragmentManager.findFragmentByTag("f0")
						if (first is FbFragment) {
							first.refreshStories(true)
						} else if (first is InstagramStoriesFragment) {
							val recovery = first.observer
							// A login waiting in recovery resumes that flow; otherwise the account
							// is cleared so the next load starts fresh, and it runs only while
							// attached.
							if (recovery.hasPendingLogin()) {
								recovery.onPageReady()
							} else {
								first.storyAccount = null
								if (first.isAdded) {
									first.loadStoriesPage(false)
								}
							}
						}
						val browser = fragment.childFragmentManager.findFragmentByTag("f1") as? InstagramSavedFragment
						if (browser != null) {
							val recovery = browser.loadController
							if (recovery.hasPendingLogin()) {
								recovery.onPageReady()
							} else {
								browser.accountId = null
								if (browser.isAdded) {
									browser.startSession(false)
								}
							}
						}
						val saved = fragment.childFragmentManager.findFragmentByTag("f1") as? FacebookSavedFragment
						if (saved != null) {
							val recovery = saved.webLoader
							if (recovery.hasPendingLogin()) {
								recovery.onPageReady()
							} else {
								saved.cookies = null
								if (saved.isAdded) {
									saved.loadSavedPage(false)
								}
							}
						}
						val likes = fragment.childFragmentManager.findFragmentByTag("f0") as? LikesTab
						likes?.reload()
						val bookmarks = fragment.childFragmentManager.findFragmentByTag("f1") as? BookmarksTab
						bookmarks?.reload()
					}
				}
			}
			else -> {
				val observer = target as SocialRecoveryObserver
				// Both flags clear before the result is checked, so either outcome leaves no
				// launch marked as running.
				observer.loginInProgress = false
				val host = observer.host
				observer.launchPending = false
				if (result.resultCode == Activity.RESULT_OK) {
					observer.loginReady = true
					// Resumes only with an attached host that still has a view. A failed result
					// shows the pending action again, only when the view exists.
					if (host.isAdded && host.view != null) {
						observer.resetAndResume()
					}
				} else if (host.view != null) {
					observer.onLoginStarted()
				}
			}
		}
	}

	override fun mapTime(timeUs: Long): Long {
		val source = target as q2_2
		// Multiplies by e per second with integer division, then clamps to 0..j-1; e 30 and
		// 1,999,999 us give 59, and 2,500,000 us give 75 when j is above 75.
		return Util.constrainValue(timeUs * source.e / 1000000L, 0L, source.j - 1L)
	}

	override fun onPostMessage(view: WebView, message: WebMessageCompat, origin: Uri, isMainFrame: Boolean, replyProxy: JavaScriptReplyProxy) {
		val handler = target as NetworkHookBridge
		// The origin must equal one of two exact strings and come from the main frame; a subdomain
		// or trailing slash fails. Non-null data goes to the bridge on the IO dispatcher, off the
		// calling thread.
		if (isMainFrame && (origin.toString() == "https://x.com" || origin.toString() == "https://twitter.com")) {
			val data = message.data
			if (data != null) {
				Dispatchers.IO.asExecutor().execute(androidx.activity.MultiKindRunnable(handler, 22, data))
			}
		}
	}

	/**
	 * The incoming task is not inspected. Kind 11 counts down a latch and returns null, 13 returns
	 * the Callable's task, and others run a Runnable and return an already completed task.
	 */
	override fun then(task: Task<Any?>): Any? =
		when (kind) {
			11 -> {
				(target as CountDownLatch).countDown()
				null
			}
			13 -> (target as Callable<*>).call() as Task<*>
			else -> {
				(target as Runnable).run()
				Tasks.forResult(null)
			}
		}

	override fun onRefresh() {
		val fragment = target as InstagramStoriesFragment
		val recovery = fragment.observer
		// A pending login takes priority and the page load is skipped.
		if (recovery.hasPendingLogin()) {
			recovery.launchLogin()
			return
		}
		fragment.loadStoriesPage(false)
	}

	override fun execute(): Any? =
		when (kind) {
			15 -> {
				val store = target as EventStore
				val builder = HttpRequestBuilder(5, false)
				builder.first = null
				builder.second = ArrayList<Any>()
				builder.third = null
				builder.fourth = ""
				val map = HashMap<Any, Any>()
				val database = store.getDatabase()
				// The transaction is always ended in finally and marked successful only if the
				// mapper returns.
				database.beginTransaction()
				val metrics = try {
					val value = EventStore.useCursor(
						database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
						CursorMapper(store, map, builder, 6)
					) as ClientMetrics
					database.setTransactionSuccessful()
					value
				} finally {
					database.endTransaction()
				}
				metrics
			}
			16 -> {
				val store = target as EventStore
				// With time 10,000 and retention 3,000 the cutoff is 7,000; a row at 6,999 is
				// removed, one at 7,000 stays.
				val cutoff = store.clock.time - store.config.retentionMs
				val database = store.getDatabase()
				database.beginTransaction()
				val deleted = try {
					val args = arrayOf(cutoff.toString())
					val cursor = database.rawQuery(
						"SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
						args
					)
					try {
						// Counts are recorded per transport as dropped before the delete, in the
						// same transaction, so recorded counts match what is removed. The result
						// is the number of rows deleted.
						while (cursor.moveToNext()) {
							val count = cursor.getInt(0)
							val transportName = cursor.getString(1)
							store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
						}
					} finally {
						cursor.close()
					}
					val count = database.delete("events", "timestamp_ms < ?", args)
					database.setTransactionSuccessful()
					count
				} finally {
					database.endTransaction()
				}
				deleted
			}
			17 -> {
				val store = (target as com.google.android.gms.internal.consent_sdk.c_2).i_2 as EventStore
				val database = store.getDatabase()
				database.beginTransaction()
				try {
					// Clearing drop counts and stamping the upload time commit together or not at
					// all.
					database.compileStatement("DELETE FROM log_event_dropped").execute()
					database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms="
							+ store.clock.time).execute()
					database.setTransactionSuccessful()
				} finally {
					database.endTransaction()
				}
				null
			}
			else -> {
				val builder = target as HttpRequestBuilder
				@Suppress("UNCHECKED_CAST")
				for (context in (builder.second as EventStore).queryContexts(g0_2(22)) as Iterable<TransportContext>) {
					(builder.third as WorkScheduler).schedule(context, 1, false)
				}
				null
			}
		}

	override fun handle(provider: Provider<Any?>) {
		val proxy = target as NativeComponentProxy
		if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
			Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
		}
		// Logging depends on the tag being loggable at debug level; the provided component is
		// stored in the proxy's delegate either way.
		proxy.delegate.set(provider.get() as NativeComponentProxy)
	}

	override fun visit(node: DomNode, depth: Int) {
		val builder = target as StringBuilder
		// Only the three leaf kinds add text, each appended once thanks to the early returns;
		// other nodes and depth are ignored.
		if (node is TextLeaf) {
			builder.append(node.getContent())
			return
		}
		if (node is DataLeaf) {
			builder.append(node.getContent())
			return
		}
		if (node is RawLeaf) {
			builder.append(node.getContent())
		}
	}

	override fun onCancel() {
		val operation = target as PendingOperation
		operation.cancel()
	}

	override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
		when (kind) {
			9 -> {
				val activity = target as LoginActivity
				// Sides and bottom pad v, while the top inset pads the toolbar so it sits under
				// the status bar.
				val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
				val top = bars.top
				v.setPadding(bars.left, 0, bars.right, bars.bottom)
				activity.toolbar.setPadding(0, top, 0, 0)
				val layoutParams = activity.toolbar.layoutParams
				val value = TypedValue()
				// Toolbar grows by the status bar height on top of the action bar size
				layoutParams.height = top + (if (activity.theme
						.resolveAttribute(android.R.attr.actionBarSize, value, true))
					TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics) else 0)
				// Insets are returned unconsumed, so children still receive them.
				return insets
			}
			else -> {
				// Same layout as kind 9, for the toolbar held in the activity's binding.
				val activity = target as HelpActivity
				val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
				val top = bars.top
				v.setPadding(bars.left, 0, bars.right, bars.bottom)
				activity.binding.toolbar.setPadding(0, top, 0, 0)
				val layoutParams = activity.binding.toolbar.layoutParams
				val value = TypedValue()
				layoutParams.height = top + (if (activity.theme
						.resolveAttribute(android.R.attr.actionBarSize, value, true))
					TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics) else 0)
				return insets
			}
		}
	}

	override fun attach(completer: FutureCompleter): Any {
		val deferred = target as kotlinx.coroutines.Deferred<*>
		val handler = androidx.privacysandbox.ads.adservices.java.internal.DeferredCompletionHandler(completer, deferred)
		// The handler completes the completer once the deferred finishes; the returned string only
		// labels the future.
		deferred.invokeOnCompletion(handler)
		return "Deferred.asListenableFuture"
	}
}
