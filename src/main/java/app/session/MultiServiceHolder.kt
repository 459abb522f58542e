/*
 * Holds up to seven untyped slots plus a kind code, and each constructor fills those slots for one
 * role, so every method casts the slots back and works only on an instance built by the matching
 * constructor. The context-only constructor lays out a Crashlytics directory tree that
 * deletePreviousFileSystem and getReportFile then use. The media constructor keeps what
 * createMediaPeriod needs to build, and then reuse, an image source or a general source. get() and
 * d() pull objects out of slot providers and pass them on to a constructor, while onResponse reads
 * a JSON reply and posts a delivery runnable built from the slots.
 */
package app.session

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.media.metrics.LogSessionId
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.core.SessionDataStore
import app.provider.Provider
import app.selbevex.fb.views.AspectRatioVideoView
import codec.CodecSettings
import com.google.android.gms.ads.nonagon.signalgeneration.g0_2
import com.google.android.gms.internal.ads.m00
import com.google.android.gms.internal.ads.uc_2
import com.google.android.gms.internal.consent_sdk.c7_2
import com.google.android.gms.internal.consent_sdk.d7
import com.google.android.gms.internal.consent_sdk.e7_2
import com.google.android.gms.internal.consent_sdk.n_2
import com.google.android.gms.internal.consent_sdk.z5_2
import com.google.android.gms.internal.measurement.og
import com.google.android.material.appbar.MaterialToolbar
import com.google.common.util.concurrent.ScheduledListeningDecorator
import com.google.common.util.concurrent.ListeningExecutorService
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.google.common.util.concurrent.ListeningDecorator
import com.google.firebase.sessions.ProcessDataManager
import com.google.firebase.sessions.SharedSessionRepository
import com.google.firebase.sessions.SessionTimeProvider
import com.google.firebase.sessions.FirelogPublisher
import com.google.firebase.sessions.settings.SettingsRepository
import com.google.firebase.sessions.SessionIdGenerator
import di.InstanceProvider
import dispatch.ResultDispatcher
import fileutil.IoUtils
import app.core.MultiTypeHandler
import handlers.TypeHandler
import identity.IdentityStore
import imagesource.ImageSourceFactory
import imaging.BitmapDecoder
import inject.Factory
import inject.InstanceSource
import listeners.ShareMenuListener
import media.MediaEntry
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import app.reddit.media.RedditMediaLoader
import app.reddit.media.SingleMediaRunnable
import app.reddit.media.WebViewTimeout
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import playback.PlaybackSource
import playback.SourceFactory
import playback.SourceListener
import playback.SourceOptions
import playback.SourceRequest
import pools.PoolFactory
import records.IdentityInfo
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import scheduling.TaskContext
import state.PaginationState
import store.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import app.ui.handlers.UiCallbackHandler
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference
import kotlin.jvm.internal.Ref

class MultiServiceHolder : d7, Factory, Provider, SourceFactory, Callback {

  /**
   * Every constructor sets kind exactly once. Only get() reads it, picking kind 2 or treating any
   * other value the same way; the other methods never check it.
   */
  @JvmField
  val kind: Int
  /**
   * one, six and seven are var so that createMediaPeriod can fill six and seven on first use; the
   * rest are fixed at construction.
   */
  @JvmField
  var one: Any? = null
  @JvmField
  val two: Any?
  @JvmField
  val three: Any?
  @JvmField
  val four: Any?
  @JvmField
  val five: Any?
  @JvmField
  var six: Any? = null
  @JvmField
  var seven: Any? = null

  /**
   * The caller picks kind and what each slot holds. get(), d() and onResponse depend on this
   * constructor being given objects of the types they cast to.
   */
  constructor(
    one: Any?,
    two: Any?,
    three: Any?,
    four: Any?,
    five: Any?,
    six: Any?,
    seven: Any?,
    kind: Int
  ) {
    this.kind = kind
    this.one = one
    this.two = two
    this.three = three
    this.four = four
    this.five = five
    this.six = six
    this.seven = seven
  }

  /**
   * The root layout is not stored; the slots hold the views from button through videoView in
   * parameter order.
   */
  constructor(
    root: ConstraintLayout,
    button: ImageButton,
    imageView: ImageView,
    content: ConstraintLayout,
    toolbar: MaterialToolbar,
    titleView: TextView,
    frame: FrameLayout,
    videoView: AspectRatioVideoView
  ) {
    this.kind = 6
    one = button
    two = imageView
    three = content
    four = toolbar
    five = titleView
    six = frame
    seven = videoView
  }

  /**
   * Example of the directory name: an id of 40 characters or fewer, such as "ab-c:1", has each
   * character other than letters, digits and dots replaced, giving ".crashlytics.v3/ab_c_1"; a
   * longer id is passed through IoUtils.hashName instead. An empty id falls back to the fixed
   * ".com.google.firebase.crashlytics.files.v1" name.
   */
  constructor(context: Context) {
    this.kind = 0
    val id = (IdentityStore.INSTANCE.load(context) as IdentityInfo).id
    one = id
    two = context.filesDir
    val name = if (id.isNotEmpty())
      StringBuilder(".crashlytics.v3").append(File.separator)
        .append(if (id.length > 40) IoUtils.hashName(id) else id.replace(Regex("[^a-zA-Z0-9.]"), "_"))
        .toString()
    else ".com.google.firebase.crashlytics.files.v1"
    // three must be set before the child folders are built from it. Each ensureDirectory call
    // replaces a plain file at that path with a directory.
    val root = File(two as File, name)
    ensureDirectory(root)
    three = root
    val openSessions = File(three as File, "open-sessions")
    ensureDirectory(openSessions)
    four = openSessions
    val reports = File(three as File, "reports")
    ensureDirectory(reports)
    five = reports
    val priorityReports = File(three as File, "priority-reports")
    ensureDirectory(priorityReports)
    six = priorityReports
    val nativeReports = File(three as File, "native-reports")
    ensureDirectory(nativeReports)
    seven = nativeReports
  }

  /**
   * six and seven stay null here; createMediaPeriod creates and caches the image source and the
   * general source in them. The decoder in four prefers the sRGB color space and decodes on its
   * own single-thread executor.
   */
  constructor(
    context: Context,
    options: SourceOptions,
    codecSettings: CodecSettings,
    sessionId: LogSessionId
  ) {
    this.kind = 8
    one = context.applicationContext
    two = options
    three = codecSettings
    five = sessionId
    val bitmapOptions = BitmapFactory.Options()
    bitmapOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB)
    val service = Executors.newSingleThreadExecutor()
    // An executor that is already listening is used as is. Otherwise it is wrapped, with scheduled
    // executors getting ScheduledListeningDecorator and others ListeningDecorator.
    four = BitmapDecoder(
      if (service is ListeningExecutorService) service
      else if (service is ScheduledExecutorService) ScheduledListeningDecorator(service)
      else ListeningDecorator(service),
      DefaultDataSource.Factory(context),
      bitmapOptions
    )
  }

  /**
   * The two PaginationState objects both refer back to this holder and differ only in the flag.
   * seven starts as an unmarked reference to null.
   */
  constructor(
    name: String,
    other: MultiServiceHolder,
    worker: CrashlyticsWorker
  ) {
    this.kind = 4
    four = PaginationState(this, false)
    five = PaginationState(this, true)
    six = uc_2(1)
    seven = AtomicMarkableReference<Any?>(
      /*initialReference =*/ null,
      /*initialMark =*/ false
    )
    one = name
    two = ShareMenuListener(other)
    three = worker
  }

  /**
   * seven is created before the executor slots are filled and is given a handler that refers back
   * to this holder.
   */
  constructor(
    pending: GlideExecutor,
    settling: GlideExecutor,
    removed: GlideExecutor,
    added: GlideExecutor,
    pendingFail: ResultDispatcher,
    removedFail: ResultDispatcher
  ) {
    kind = 10
    seven = PoolFactory.create(150, UiCallbackHandler(24, this))
    one = pending
    two = settling
    three = removed
    four = added
    five = pendingFail
    six = removedFail
  }

  /**
   * This works only on a kind 0 instance, where two is the files directory. It logs at debug level
   * only when the folder existed and recursiveDelete reports that the folder itself was removed.
   */
  fun deletePreviousFileSystem(name: String?) {
    val file = File(two as File, name)
    if (file.exists() && recursiveDelete(file)) {
      val s = "Deleted previous Crashlytics file system: " + file.path
      if (Log.isLoggable("FirebaseCrashlytics", 3)) {
        Log.d("FirebaseCrashlytics", s, null)
      }
    }
  }

  /**
   * This uses the open-sessions folder from a kind 0 instance. It creates subfolder str1 but not
   * the returned file, and it ignores the result of mkdirs.
   */
  fun getReportFile(str1: String?, str2: String?): File {
    val fileDirectory = File(four as File, str1)
    fileDirectory.mkdirs()
    return File(fileDirectory, str2)
  }

  /**
   * Slots one, two, four and seven are resolved through e7_2.d() and three through c7_2.d();
   * five's z field is read directly and six is passed as it is. The argument order to k_2 differs
   * from the slot order: six goes before seven.
   */
  override fun d(): Any {
    val application = (one as e7_2).d() as Application
    val consentConfig = (two as e7_2).d() as com.google.android.gms.internal.consent_sdk.a_2
    val consentStore = (three as c7_2).d() as com.google.android.gms.internal.consent_sdk.s_2
    val consentClient = (four as e7_2).d() as com.google.android.gms.internal.consent_sdk.g_2
    val consentParams = (five as z5_2).z as com.google.android.gms.internal.consent_sdk.p_2
    val consentLoader = (seven as e7_2).d() as com.google.android.gms.internal.consent_sdk.a0_2
    val consentHandler = six as n_2
    return com.google.android.gms.internal.consent_sdk.k_2(
      application,
      consentConfig,
      consentStore,
      consentClient,
      consentParams,
      consentHandler,
      consentLoader
    )
  }

  /**
   * This expects a kind 8 instance. It classifies the item with og.p, sends image items to the
   * image source and sends everything else to the g0_2 source built from slots one, two, three and
   * five.
   */
  override fun createMediaPeriod(
    mediaPeriodId: SourceRequest,
    looper: Looper,
    playerEmsgHandler: SourceListener,
    allocator: m00
  ): PlaybackSource {
    val mediaItem: MediaEntry = mediaPeriodId.mediaItem
    val context = one as Context
    val type: String? = og.p(context, mediaItem)

    // Image items with a set duration are handled by the image source.
    if (type != null && MimeTypes.isImage(type)) {
      // For an image type, the item's config must be non-null, or the !! throws.
      val config = mediaItem.config!!
      // An image whose duration equals this constant is not handled by the image source and falls
      // through to the general source.
      if (config.durationMs != -9223372036854775807L) {
        // The factory is built on first use with the decoder from four and is reused for later
        // calls.
        if ((six as ImageSourceFactory?) == null) {
          six = ImageSourceFactory(context, 19, four as BitmapDecoder)
        }
        return (six as ImageSourceFactory).createMediaPeriod(mediaPeriodId, looper, playerEmsgHandler, allocator)
      }
    }
    if ((seven as g0_2?) == null) {
      seven = g0_2(one as Context, two as SourceOptions, three as CodecSettings, null, five as LogSessionId, 8, false)
    }
    return (seven as g0_2).f(mediaPeriodId, looper, playerEmsgHandler, allocator)
  }

  /**
   * Kind 2 expects InstanceSource providers in all seven slots. Any other kind expects
   * InstanceProvider providers, so a slot holding anything else fails its cast.
   */
  override fun get(): Any {
    when (kind) {
      2 -> {
        val settings = (one as InstanceSource).get() as SettingsRepository
        val sessionDetails = (two as InstanceSource).get() as SessionIdGenerator
        val sessionEvents = (three as InstanceSource).get() as FirelogPublisher
        val sessionState = (four as InstanceSource).get() as SessionTimeProvider
        val dataStore = (five as InstanceSource).get() as SessionDataStore
        val sessionConfig = (six as InstanceSource).get() as ProcessDataManager
        val taskContext = (seven as InstanceSource).get() as TaskContext
        return SharedSessionRepository(settings, sessionDetails, sessionEvents, sessionState, dataStore, sessionConfig, taskContext)
      }

      else -> {
        val context = (one as InstanceProvider).get() as Context
        val backendRegistry = (two as InstanceProvider).get() as BackendRegistry
        val eventStore = (three as InstanceProvider).get() as EventStore
        val workScheduler = (four as InstanceProvider).get() as WorkScheduler
        val executor = (five as InstanceProvider).get() as Executor
        val syncGuard = (six as InstanceProvider).get() as SynchronizationGuard
        // These two handlers are created fresh on every call with the fixed value 23 and do not
        // come from slots, so the seventh provider feeds the last argument.
        val multiTypeHandler = MultiTypeHandler(23)
        val typeHandler = TypeHandler(23)
        val metricsStore = (seven as InstanceProvider).get() as ClientHealthMetricsStore
        return com.google.android.gms.internal.consent_sdk.c_2(
          context,
          backendRegistry,
          eventStore,
          workScheduler,
          executor,
          syncGuard,
          multiTypeHandler,
          typeHandler,
          metricsStore
        )
      }
    }
  }

  /**
   * A failed call is ignored, so no media is delivered.
   */
  override fun onFailure(call: Call, e: IOException) {
  }

  /**
   * The body is read inside use, so the response is closed either way. A failed status gives null,
   * then an empty string; JSONObject rejects that, runCatching turns it into null, and nothing is
   * posted.
   */
  override fun onResponse(call: Call, response: Response) {
    val json = response.use {
      if (it.isSuccessful) {
        it.body?.string()
      } else {
        null
      }
    }

    val text = json ?: ""

    val obj = runCatching { JSONObject(text) }.getOrNull()

    if (obj != null) {
      val files = obj.optJSONObject("files")
      val mp4 = files?.optJSONObject("mp4")
      val url = mp4?.optString("url") ?: ""

      // Media is delivered only for an https mp4 url; a thumbnail that is not https is dropped to
      // null.
      if (url.startsWith("https://", false)) {
        val thumbnail = obj.optString("thumbnail_url")
        val thumbnailUrl = if (thumbnail.startsWith("https://", false)) thumbnail else null

        val handler = one as Handler
        val done = two as AtomicBoolean
        val fetcher = three as RedditMediaLoader
        val timeout = four as WebViewTimeout
        val pollMedia = five as Ref.ObjectRef<Runnable?>
        val container = six as ViewGroup
        val webView = seven as WebView

        // Posting moves the delivery off the network callback thread onto the handler's
        // thread.
        handler.post(SingleMediaRunnable(done, fetcher, thumbnailUrl, url, handler, timeout, pollMedia, container, webView))
        return
      }
    }
  }

  companion object {

    /**
     * This is synchronized on the companion, so concurrent calls run one at a time. An existing
     * directory is left alone. An existing plain file is deleted, with that result ignored, before
     * mkdirs runs, and a mkdirs failure is only logged, not thrown.
     */
    @JvmStatic
    @Synchronized
    fun ensureDirectory(file: File) {

      if (file.exists()) {

        if (file.isDirectory) {

          return
        }

        val s = "Unexpected non-directory file: $file; deleting file and creating new directory."

        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
          Log.d("FirebaseCrashlytics", s, null)
        }

        file.delete()
      }

      if (!file.mkdirs()) {

        val s = "Could not create Crashlytics-specific directory: $file"

        Log.e("FirebaseCrashlytics", s, null)
      }

    }

    /**
     * Children are removed first because a directory must be empty to delete. listFiles gives null
     * for a plain file, which skips the loop. The children's results are ignored, so the return
     * value reflects only the top-level file.
     */
    @JvmStatic
    fun recursiveDelete(
      file: File
    ) : Boolean {
      file.listFiles()?.forEach { child ->
        recursiveDelete(child)
      }
      return file.delete()
    }

    /**
     * A null array becomes an empty list; otherwise asList wraps the array without copying it.
     */
    @JvmStatic
    fun <T> asListNormalized(elements: Array<T>?): List<T> {

      return if (elements == null) emptyList() else elements.asList()
    }

  }

}
