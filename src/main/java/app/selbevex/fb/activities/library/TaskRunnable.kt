package app.selbevex.fb.activities.library

import android.app.Activity
import android.content.Context
import android.util.Log
import app.selbevex.fb.utils.DownloadUtils
import cct.CctBackend
import common.PersistTask
import crashlytics.UserMetadataHolder
import app.instagram.auth.InstagramSavedPage
import metadata.MetadataFileStore
import metadata.UserDataJson
import app.network.NetworkHookModel
import persistence.EventStoreGuard
import runtime.EventPayload
import runtime.TransportRoute
import scheduling.EventScheduler
import transport.ScheduleCallback
import util.Closeables
import app.drarania.LibraryType
import app.drarania.XTimelineRequest
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.atomic.AtomicMarkableReference

/**
 * One Runnable serves several unrelated tasks. taskType picks the branch and decides how owner,
 * payload, data and extra are cast, so a mismatched type throws ClassCastException.
 */
class TaskRunnable : Runnable {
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

    constructor(owner: Any?, extra: String?, payload: Map<*, *>?, data: Any?, taskType: Int) {
        this.taskType = taskType
        this.owner = owner
        this.extra = extra
        this.payload = payload
        this.data = data
    }

    override fun run() {
        when (taskType) {
            // The saved page is applied only if the hook's token still matches the current session
            // and no reload is running, so results from an earlier session are dropped.
            0 -> {
                val fragment = owner as BrowserFragment
                val hookModel = payload as NetworkHookModel
                val savedPage = data as InstagramSavedPage
                val pageUrl = extra as String?
                if (fragment.matchesSession(hookModel.documentToken, fragment.sessionCookie) && !fragment.isReloading) {
                    fragment.applySavedPageResult(savedPage, pageUrl)
                }
            }
            1 -> {
                val fragment = owner as XTimelineFragment
                val hookModel = payload as NetworkHookModel
                val request = data as XTimelineRequest
                // The request must match the list shown now, bookmarks or likes, and belong to the
                // current account.
                val loadId = extra as String?
                if (fragment.matchesSession(hookModel.documentToken) &&
                    request.type == (if (fragment.isBookmarksMode()) LibraryType.BOOKMARKS else LibraryType.LIKES) &&
                    !fragment.isReloading
                ) {
                    val ownerId = request.ownerId
                    val accountId = fragment.accountId
                    // An uninitialized accountId compares as null.
                    if (ownerId == (if (accountId.initialized) accountId.value as String? else null)) {
                        // loadId is passed as the URL, with reloadImmediately true.
                        fragment.recoveryObserver.startLogin(loadId, true)
                    }
                }
            }
            2 -> {
                DownloadUtils.downloadMedia(owner as Context, extra as String, payload as MutableMap<String?, String>, data as String?)
            }
            3 -> {
                DownloadUtils.startHlsExport(owner as Context, extra as String, payload as Map<String?, String>, data as Activity?)
            }
            4 -> {
                val scheduler = owner as EventScheduler
                val route = payload as TransportRoute
                val backendName = route.backendName
                val callback = data as ScheduleCallback
                val event = extra as EventPayload
                val logger = EventScheduler.LOGGER
                // The callback is told exactly once: an IllegalArgumentException for an
                // unregistered backend, null on success, or the caught exception.
                try {
                    val backend = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        callback.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as CctBackend).decorate(event)
                        (scheduler.guard as EventStoreGuard).runCriticalSection(PersistTask(scheduler, route, decorated, 2))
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
                // The user-data file is written only when a user id is set. A failure is logged
                // and does not stop the key and rollout writes below.
                if (userIdReference.reference as String? != null) {
                    val userId = userIdReference.reference as String?
                    val file = metadataStore.fileStore.sessionFile(sessionId, "user-data")
                    var writer: BufferedWriter? = null
                    try {
                        val json = UserDataJson()
                        json.put("userId", userId)
                        val content = json.toString()
                        // FileOutputStream truncates the file, so each write replaces earlier
                        // contents.
                        writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), MetadataFileStore.CHARSET))
                        writer.write(content)
                        writer.flush()
                    } catch (e: Exception) {
                        Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e)
                    } finally {
                        // Runs whether or not the write succeeded.
                        Closeables.closeOrLog(writer, "Failed to close user metadata file.")
                    }
                }
                // An empty key map writes nothing, so any earlier key file stays.
                if (!keys.isEmpty()) {
                    metadataStore.writeKeyData(sessionId, keys, false)
                }
                if (!rollouts.isEmpty()) {
                    val file = metadataStore.fileStore.sessionFile(sessionId, "rollouts-state")
                    if (rollouts.isEmpty()) {
                        MetadataFileStore.removeFile(file, "Rollout state is empty for session: " + sessionId)
                    } else {
                        var writer: BufferedWriter? = null
                        try {
                            val content = MetadataFileStore.serializeRollouts(rollouts)
                            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), MetadataFileStore.CHARSET))
                            writer.write(content)
                            writer.flush()
                        } catch (e: Exception) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e)
                            // A failed write deletes the file rather than leave it partly written.
                            MetadataFileStore.deleteQuietly(file)
                        } finally {
                            Closeables.closeOrLog(writer, "Failed to close rollouts state file.")
                        }
                    }
                }
            }
        }
    }
}
