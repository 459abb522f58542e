// Stand-ins for AndroidX core's ContextCompat API-level helpers (not public in the served library) that register a receiver.
package e0

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import androidx.core.content.ContextCompat

object e_2 {
    @JvmStatic
    fun a(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, permission: String?, scheduler: Handler?, flags: Int) =
        ContextCompat.registerReceiver(context, receiver, filter, permission, scheduler, flags)
}

object d_2 {
    @JvmStatic
    fun a(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, permission: String?, scheduler: Handler?, flags: Int) =
        ContextCompat.registerReceiver(context, receiver, filter, permission, scheduler, flags)
}
