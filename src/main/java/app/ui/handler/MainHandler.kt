package app.ui.handler

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    /** The main looper's coroutine dispatcher, or null when it could not be built. */
    val main: HandlerDispatcher?

    init {
        // Built once when loaded; any failure leaves no context behind.
        main = runCatching { createAsync(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
    }

    @JvmStatic
    fun createAsync(looper: Looper) = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)(null, looper) as Handler
}
