package app.ui.handler

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Built once when loaded; any failure leaves no context behind.
        runCatching { HandlerContext(createAsync(Looper.getMainLooper()), false) }.getOrNull()
    }

    @JvmStatic
    fun createAsync(looper: Looper) = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)(null, looper) as Handler
}
