/*
 * Runs one of several unrelated jobs chosen by taskType, casting the four untyped fields
 * differently in each case. The jobs are: delivering a saved Instagram page to a LibraryScreen,
 * starting login for an XTimelineFragment after a failed request, starting a media download or an
 * HLS export, scheduling a transport event through a backend, and writing a session's user
 * metadata and rollout state to files. A caller must put the types each case expects into the
 * matching fields, or the cast throws ClassCastException when run executes. The two screen cases
 * act only if the hook's document token still passes the fragment's session check.
 */
package app.selbevex.fb.activities.library

import android.app.Activity
import android.content.Context
import android.util.Log
import app.selbevex.fb.utils.DownloadUtils
import cct.CctBackend
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.firebase.crashlytics.internal.common.CommonUtils
import common.PersistTask
import crashlytics.UserMetadataHolder
import app.instagram.auth.InstagramSavedPage
import metadata.MetadataFileStore
import app.network.NetworkHookModel
import scheduling.EventScheduler
import app.drarania.LibraryType
import app.drarania.XTimelineRequest
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.atomic.AtomicMarkableReference

class TaskRunnable : Runnable {
    /**
     * Selects the branch in run. Any value other than 0 to 4 falls through to the metadata write.
     */
    val taskType: Int
    val owner: Any?
    val payload: Any?
    val data: Any?
    val extra: Any?

    constructor(owner: Any?, payload: Any?, data: Any?, extra: Any?, taskType: Int) {
        this.taskType = taskType
        this.owner = owner
        this.payload = payload
        this.data = data
        this.extra = extra
    }

    /**
     * Sets the same fields, with extra typed String and payload typed Map, but takes the arguments
     * in a different order. A caller must match the parameter order of the constructor it uses.
     */
    constructor(owner: Any?, extra: String?, payload: Map<*, *>?, data: Any?, taskType: Int) {
        this.taskType = taskType
        this.owner = owner
        this.extra = extra
        this.payload = payload
        this.data = data
    }

    override fun run() {
        when (taskType) {
            // The saved page is applied only if the hook's token still matches the current session,
            // so results from an earlier session are dropped.
            0 -> {
                val fragment = owner as LibraryScreen
                val hookModel = payload as NetworkHookModel
                val savedPage = data as InstagramSavedPage
                val pageUrl = extra as String?
                if (fragment.isSessionValid(hookModel.documentToken, fragment.accountId)) {
                    fragment.onPostsLoaded(savedPage, pageUrl)
                }
            }
            // Acts only if the session is current and the request's kind matches this fragment's
            // tab. Bookmarks go with BOOKMARKS and everything else with LIKES.
            1 -> {
                val fragment = owner as XTimelineFragment
                val hookModel = payload as NetworkHookModel
                val request = data as XTimelineRequest
                val errorUrl = extra as String?
                if (fragment.isSessionValid(hookModel.documentToken) &&
                    request.kind == (if (fragment.isBookmarks()) LibraryType.BOOKMARKS else LibraryType.LIKES)
                ) {
                    val ownerId = request.userId
                    // A request with no owner id (bookmarks) belongs to the signed-in account.
                    if (ownerId == null || ownerId == fragment.accountId) {
                        // The error URL is opened with reloadImmediately true.
                        fragment.loadController.startLogin(errorUrl, true)
                    }
                }
            }
            2 -> {
                // Arguments are passed in the order context, extra, payload, data, not in field
                // order.
                DownloadUtils.downloadMedia(owner as Context, extra as String, payload as Map<String, String>, data as String)
            }
            3 -> {
                DownloadUtils.startHlsExport(owner as Context, extra as String, payload as Map<String, String>, data as Activity?)
            }
            // Looks up the backend by the route's backend name. An unregistered name is logged and
            // reported to the callback as an IllegalArgumentException instead of being thrown.
            4 -> {
                val scheduler = owner as EventScheduler
                val route = payload as TransportContext
                val backendName = route.backendName
                val callback = data as TransportScheduleCallback
                val event = extra as EventInternal
                val logger = EventScheduler.LOGGER
                try {
                    val backend = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        callback.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as CctBackend).decorate(event)
                        (scheduler.guard as SynchronizationGuard).runCriticalSection(PersistTask(scheduler, route, decorated, 2))
                        callback.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    callback.onSchedule(e)
                }
            }
            else -> {
                val holder = owner as UserMetadataHolder
                val sessionId = extra as String
                val keys = payload as Map<*, *>
                val rollouts = data as List<*>
                val metadataStore = holder.metadataStore as MetadataFileStore
                val userIdReference = holder.userIdReference as AtomicMarkableReference<*>
                // The user-data file is written only when a user ID is set.
                if (userIdReference.reference as String? != null) {
                    val userId = userIdReference.reference as String?
                    val file = metadataStore.fileStore.getSessionFile(sessionId, "user-data")
                    var writer: BufferedWriter? = null
                    try {
                        // Written as a one-field JSON object, for example {"userId":"42"}.
                        // FileOutputStream replaces any earlier file for this session.
                        val json = JSONObject()
                        json.put("userId", userId)
                        val content = json.toString()
                        writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), MetadataFileStore.CHARSET))
                        writer.write(content)
                        writer.flush()
                    } catch (e: Exception) {
                        Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e)
                    } finally {
                        CommonUtils.closeOrLog(writer, "Failed to close user metadata file.")
                    }
                }
                // An empty key map writes nothing. Keys are handed to the store's own writer.
                if (!keys.isEmpty()) {
                    metadataStore.writeKeyData(sessionId, keys, false)
                }
                if (!rollouts.isEmpty()) {
                    val file = metadataStore.fileStore.getSessionFile(sessionId, "rollouts-state")
                    if (rollouts.isEmpty()) {
                        MetadataFileStore.removeFile(file, "Rollout state is empty for session: " + sessionId)
                    } else {
                        var writer: BufferedWriter? = null
                        try {
                            // Rollouts are serialized by the store and written with the same
                            // charset as the user-data file.
                            val content = MetadataFileStore.serializeRollouts(rollouts)
                            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), MetadataFileStore.CHARSET))
                            writer.write(content)
                            writer.flush()
                        } catch (e: Exception) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e)
                            // On a failed write the partial file is deleted, so no half-written
                            // state stays behind.
                            MetadataFileStore.deleteQuietly(file)
                        } finally {
                            CommonUtils.closeOrLog(writer, "Failed to close rollouts state file.")
                        }
                    }
                }
            }
        }
    }
}
