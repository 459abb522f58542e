// Stand-ins for AndroidX core's NotificationManagerCompat internals (private manager field, API 24 helper) that a library branch uses.
package d0

import android.app.NotificationManager
import android.content.Context

class NotificationManagerCompat(context: Context) {
    @JvmField
    val a: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
}

object Api24Impl {
    /**
     * A null manager gives true here, where AndroidX calls it directly.
     */
    @JvmStatic
    fun a(manager: NotificationManager?): Boolean = manager?.areNotificationsEnabled() ?: true
}
