/*
 * Routes many unrelated callback interfaces through one class whose behavior depends on two
 * fields: kind, an integer fixed by the chosen constructor, and target, the object each callback
 * acts on. Each callback method casts target to the one type it expects and delegates to it, so a
 * handler must be built with the target that matches the interface it is registered for, and a
 * mismatched target fails at the cast. Only onTouch, onMenuItemSelected and onMenuModeChange
 * branch on kind; every other method ignores it. Secondary constructors fix kind and either pass
 * the target through or build it, as with the audio attributes and the thread pool.
 */
package app.ui.handlers

import accessibility.ViewCommand
import actionbar.ToolbarActionBar
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.os.Build
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import api.ParcelableRequest
import app.reddit.media.RedditMediaLoader
import app.util.CoreUtils
import audio.AudioAttributesApi32
import bridge.ToolbarBridge
import com.bumptech.glide.load.data.DataRewinder
import com.google.android.gms.internal.ads.ab_2
import com.google.android.gms.internal.ads.rx
import com.google.android.gms.internal.ads.uw1
import com.google.android.gms.internal.ads.za_2
import com.google.android.gms.internal.measurement.be_2
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.common.util.concurrent.FutureCallback
import crashlytics.DefaultTransform
import crashlytics.VersionedTransform
import deps.DependencyBundle
import effect.SingleInputVideoGraph
import factory.InstanceFactory
import app.provider.Provider
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import listeners.CompositeListener
import androidx.media3.common.ColorInfo
import androidx.media3.common.DebugViewProvider
import androidx.media3.common.MimeTypes
import androidx.media3.common.VideoFrameProcessor
import media.AudioOptions
import media.Format
import media.FormatBuilder
import media.VideoGraph
import media.VideoGraphFactory
import androidx.appcompat.view.menu.MenuBuilder
import menuhost.MenuProviderEntry
import navigation.MainNavigationListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import pager.PageAccessibilityProvider
import remote.CallOptions
import remote.RemoteCall
import service.ServiceClient
import service.ServiceProxy
import settings.Settings
import settings.SettingsJsonTransform
import sheet.EdgeToEdgeCallback
import sheet.SheetDialog
import source.ValueSource
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.gms.tasks.TaskCompletionSource
import threads.WorkerThreadFactory
import transform.ImageAssetLoader
import transform.TransformException
import transform.VideoGraphListener
import work.WorkComponent
import work.WorkRunner

/**
 * kind picks the branch in the kind-switched callbacks; target is mutable, so a constructor body
 * or a caller can supply it after construction.
 */
class UiCallbackHandler(
    @JvmField val kind : Int,
    @JvmField var target : Any?
    ) : DataRewinder<Any>, ViewCommand, Provider, MenuBuilder.Callback, FutureCallback<Any?>,
        OnApplyWindowInsetsListener, Callback, RemoteCall, VideoGraphFactory, za_2, InstanceFactory {

        private fun ignoreMenu(menu: MenuBuilder) {
        }

        /**
         * A network failure from the OkHttp call goes to the RedditMediaLoader held in target
         * instead of being thrown.
         */
        override fun onFailure(call: Call, e: IOException) {
            val loader = target as RedditMediaLoader
            RedditMediaLoader.deliverError(loader, e)
        }

        /**
         * Only the final URL is needed: response.request is the request that produced this
         * response, so after redirects it holds the resolved address, and use closes the response
         * without reading its body.
         */
        override fun onResponse(call: Call, response: Response) {
            val loader = target as RedditMediaLoader
            val url = response.use { it.request.url.toString() }

            // An empty post id means the URL could not be mapped to a post, so the loader gets an
            // IOException and no second request is made.
            if (CoreUtils.extractPostId(url).isEmpty()) {
                RedditMediaLoader.deliverError(loader, IOException("Could not resolve Reddit share link"))
                return
            }
            // Otherwise the loader issues a second request for the comments JSON URL derived from
            // the same resolved URL.
            loader.fetch(CoreUtils.toCommentsJsonUrl(url))
        }

        /**
         * Leaves target null, so any callback that casts target cannot be used until target is
         * assigned.
         */
        constructor() : this( 18 , null)

        /**
         * Builds media-usage attributes with unknown content type and no flags, then adds
         * release-specific settings; the two version checks are independent, so API 32 and above
         * gets both blocks.
         */
        private fun buildAudioAttributes(): AudioAttributes {
            val builder = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .setFlags(0)
                .setUsage(AudioAttributes.USAGE_MEDIA)

            val sdk = Build.VERSION.SDK_INT

            if (sdk >= Build.VERSION_CODES.Q) {
                uw1.o(builder)
            }
            // S_V2 is API 32, the release where the spatialization setters exist; older releases
            // skip them.
            if (sdk >= Build.VERSION_CODES.S_V2) {
                AudioAttributesApi32.applySpatializationBehavior(builder)
                AudioAttributesApi32.applyContentSpatialized(builder)
            }

            return builder.build()
        }

        /**
         * The primary constructor runs first with a null target; the body then replaces it with
         * freshly built audio attributes.
         */
        constructor(options: AudioOptions) : this( 7 , null) {
            val attributes = buildAudioAttributes()
            target = attributes
        }

        constructor(source: be_2, options: CallOptions) : this( 8 , source)

        /**
         * Thread pool with no core threads and no upper limit: the SynchronousQueue holds no
         * tasks, so each submission goes to an idle thread or starts a new one, and threads idle
         * for 60 seconds exit.
         */
        constructor(
            threadFactory: WorkerThreadFactory
        ) : this(
            15 ,
            ThreadPoolExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue<Runnable>(),
                threadFactory
            )
        )

    /**
     * Sends target's request over the service binder as a one-way transaction, then completes the
     * task with null because no reply is read.
     */
    override fun accept(client: Any?, completion: Any?) {
        val serviceClient = client as ServiceClient
        @Suppress("UNCHECKED_CAST")
        val taskCompletion = completion as TaskCompletionSource<Any?>
        val proxy = serviceClient.getService() as ServiceProxy
        val request = target as ParcelableRequest?
        val parcel = Parcel.obtain()
        // The interface token comes first, then a 1 or 0 presence marker before the optional
        // request, the usual layout for a nullable parcelable argument.
        parcel.writeInterfaceToken(proxy.A)
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            // Transaction 1 is sent with flag 1 (FLAG_ONEWAY) and a null reply parcel; recycle
            // runs in finally even if transact throws, and in that case setResult is never
            // reached.
            proxy.z.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        taskCompletion.setResult(null)
    }


        /**
         * Kind 1 advances a ViewPager2 by one page; any other kind dismisses a view through
         * SwipeDismissBehavior.
         */
        override fun onTouch(view: View): Boolean {
            return when ( kind ) {
                1 -> {

                    val pager = view as ViewPager2
                    val provider = target as PageAccessibilityProvider
                    // The page index is read from the touched view while the scroll goes to the
                    // provider's pager; with current item 2, page 3 is requested with smooth
                    // scroll, and disabled user input skips the scroll while the touch still
                    // reports as handled.
                    val current = pager.currentItem
                    val viewPager = provider.viewPager as ViewPager2
                    val next = current + 1
                    if (viewPager.isUserInputEnabled) viewPager.setCurrentItem(
                        next ,
                        true
                    )
                    true
                }
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    val behavior = target as SwipeDismissBehavior<View>
                    var handled = true
                    // When canSwipeDismissView rejects the view, nothing changes and the touch is
                    // reported as unhandled.
                    if (behavior.canSwipeDismissView(view)) {
                        // The offset is negative (slides left) when e is 0 in a right-to-left
                        // layout or 1 in a left-to-right layout, and positive otherwise; a
                        // 300-pixel-wide left-to-right view with e of 1 moves by -300.
                        val rtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
                        val direction = behavior.e
                        view.offsetLeftAndRight(
                            if (direction == 0 && rtl || direction == 1 && !rtl) -view.width else view.width
                        )
                        // The view becomes fully transparent before the optional listener is told
                        // it was dismissed.
                        view.alpha = 0.0f
                        val listener = behavior.listener
                        listener?.onDismiss(view)
                    } else {
                        handled = false
                    }
                    handled
                }
            }
        }

        /**
         * Rewinds the buffer to position 0 so each consumer reads from the start; the Buffer cast
         * binds the call to the base-class position method.
         */
        override fun rewindAndGet(): Any {
            val buffer = target as ByteBuffer
            (buffer as Buffer).position(0)
            return buffer
        }

        override fun cleanup() {
        }

        /**
         * Turns a loaded bitmap into an image track: it reports progress 50, describes the bitmap
         * as a raw sRGB full-range image of its own size, and queues it on the loader's executor.
         */
        override fun onSuccess(result: Any?) {
            val bitmap = result as Bitmap
            val loader = target as ImageAssetLoader
            loader.progress = 50
            val builder = FormatBuilder()
            builder.height = bitmap.height
            builder.width = bitmap.width
            builder.sampleMimeType = MimeTypes.normalizeMimeType("image/raw")
            builder.colorInfo = ColorInfo.SRGB_BT709_FULL
            val inputFormat = Format(builder)
            val outputFormat: Format
            // The output switches to the jpeg_r mime type only when HDR retention is requested,
            // the device runs API 34 or later (where hasGainmap exists) and the bitmap carries a
            // gainmap; otherwise input and output are the same Format object.
            if (loader.retainHdr && Build.VERSION.SDK_INT >= 34 && bitmap.hasGainmap()) {
                val hdrBuilder = inputFormat.buildUpon()
                hdrBuilder.sampleMimeType = MimeTypes.normalizeMimeType("image/jpeg_r")
                outputFormat = Format(hdrBuilder)
            } else {
                outputFormat = inputFormat
            }
            // The track is announced with the input format before queuing; only exceptions thrown
            // synchronously here, such as a rejected submit, become error 1000, and failures
            // inside the queued task are not caught here.
            try {
                loader.listener.onTrackAdded(2, inputFormat)
                loader.executor.submit(Runnable { loader.queueBitmap(bitmap, outputFormat) })
            } catch (e: RuntimeException) {
                loader.listener.onError(TransformException.create(1000, e))
            }
        }

        /**
         * A failed bitmap load is reported as error 2000 wrapping the original throwable.
         */
        override fun onFailure(t: Throwable) {
            (target as ImageAssetLoader).listener.onError(TransformException.create(2000, t))
        }

        /**
         * Kind 6 serves an ActionMenuView; any other kind serves a BottomNavigationView.
         */
        override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
            return when(kind) {
                6 -> {
                    val listener = (target as ActionMenuView).b0
                    if (listener != null) {
                        val toolbar = (listener as ToolbarBridge).toolbar as Toolbar
                        // Menu providers are asked in list order and the first one that reports
                        // handling stops the search; only when none does is the toolbar's item
                        // listener tried, and a missing listener gives false.
                        val iterator = (toolbar.h0_3.A as CopyOnWriteArrayList<*>).iterator()
                        var handled = false
                        while (true) {
                            if (!iterator.hasNext()) {
                                val itemListener = toolbar.j0
                                // The fallback forwards the item to the action bar's window
                                // callback with feature id 0 and returns its answer.
                                handled = if (itemListener != null) {
                                    ((itemListener as CompositeListener).owner as ToolbarActionBar)
                                        .windowCallback.onMenuItemSelected(0, item)
                                } else {
                                    false
                                }
                                break
                            }
                            if ((iterator.next() as MenuProviderEntry).provider.handlesMenuItem()) {
                                handled = true
                                break
                            }
                        }
                        handled
                    } else {
                        false
                    }
                }
                else -> {
                    // The selected item id is forwarded to the activity when a listener is set,
                    // but false is returned in every case.
                    val listener = (target as BottomNavigationView).C
                    if (listener != null) {
                        val activity = (listener as MainNavigationListener).activity
                        activity.selectNavigationItem(item.itemId)
                    }
                    false
                }
            }
        }

        /**
         * Only kind 6 forwards the mode change, to the ActionMenuView's callback when one is set;
         * other kinds do nothing.
         */
        override fun onMenuModeChange(menu: MenuBuilder) {
            when (kind) {
                6 -> {
                    val callback = (target as ActionMenuView).T
                    callback?.onMenuModeChange(menu)
                }
                else -> return
            }
        }

        /**
         * Each call builds a new single-input graph, using target as the frame processor factory
         * and passing every other argument through unchanged.
         */
        override fun create(
            context: Context,
            outputColorInfo: ColorInfo,
            debugViewProvider: DebugViewProvider,
            listener: VideoGraphListener,
            enabled: Boolean
        ): VideoGraph {
            return SingleInputVideoGraph(
                context,
                outputColorInfo,
                debugViewProvider,
                target as VideoFrameProcessor.Factory,
                listener,
                enabled
            )
        }

        /**
         * No caching: every call constructs a new WorkRunner from the bundle's sources, components
         * and store, in this fixed argument order.
         */
        override fun get(): Any {
            val bundle = target as DependencyBundle
            return WorkRunner(
                bundle.contextSource as ValueSource,
                bundle.backendSource as ValueSource,
                bundle.eventSource as ValueSource,
                bundle.schedulerSource as ValueSource,
                bundle.executorComponent as WorkComponent,
                bundle.guardComponent as WorkComponent,
                bundle.workStore as ClientHealthMetricsStore
            )
        }

        override fun j(value: ab_2) {
            (target as rx).c(value)
        }

        /**
         * Replaces the sheet's edge-to-edge callback for each new insets value: the old one is
         * removed from the behavior's W list, and a new one is built from the container and these
         * insets, attached to the window and added only if absent.
         */
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val dialog = target as SheetDialog
            val previous = dialog.edgeToEdgeCallback
            if (previous != null) {
                dialog.behavior.W.remove(previous)
            }
            val callback = EdgeToEdgeCallback(dialog.container, insets)
            dialog.edgeToEdgeCallback = callback
            callback.setWindow(dialog.window)
            val behavior = dialog.behavior
            val current = dialog.edgeToEdgeCallback
            val list = behavior.W
            if (!list.contains(current)) {
                list.add(current)
            }
            // Insets are returned unconsumed so they continue to reach other listeners and child
            // views.
            return insets
        }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): Settings {
        // getInt throws JSONException when the key is missing or not numeric, so parsing stops
        // before any transform is chosen.
        val settings_version: Int = json.getInt("settings_version")
        val transform: SettingsJsonTransform
        // Only version 3 gets VersionedTransform; any other version, such as 2 or 4, logs an error
        // and falls back to DefaultTransform. Either way target must be a VersionedTransform or
        // the cast in the buildFromJson call fails.
        if (settings_version != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version $settings_version. Using default settings values.", null)
            transform = DefaultTransform(28)
        } else {
            transform = VersionedTransform(28)
        }
        return transform.buildFromJson(target as VersionedTransform, json)
    }

    }
