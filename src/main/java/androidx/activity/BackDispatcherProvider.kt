/*
 * Each get call builds a new BackPressedDispatcher around a kind 2 ActivityRunnable for the
 * wrapped activity. On API 33 and later, a BackInvokerObserver for that dispatcher is also added
 * to the activity's c. This happens at once on the main thread, or through a kind 0
 * MultiKindRunnable posted to the main looper.
 */
package androidx.activity

import android.os.Build
import android.os.Handler
import android.os.Looper

import compat.CompatActivity

import app.provider.Provider

class BackDispatcherProvider(
    activity: CompatActivity,
) : kotlin.jvm.internal.Lambda<Any>(0), Provider {

    private val owner: ComponentActivityBase = activity

    override fun get(): Any {
        val callback = ActivityRunnable(2, owner)
        val holder = BackPressedDispatcher(callback)

        // On API 33 and later the holder is registered with owner.c. Below 33 it is returned
        // without being registered.
        if (Build.VERSION.SDK_INT >= 33) {
            // Off the main thread, the registration is posted and the holder is returned before it
            // has run.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post(
                    MultiKindRunnable(owner, 0, holder)
                )
                return holder
            }
            owner.c.a(BackInvokerObserver(holder, owner))
        }

        return holder
    }
}
