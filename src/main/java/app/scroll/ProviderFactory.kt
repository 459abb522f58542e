/*
 * Returns a value chosen by selector on each compute call: Unit for 0 and 1, a fixed string for 2,
 * and newly constructed objects for 3 to 7 and for 9. Repeated calls therefore never share a
 * Handler, fragment or HTTP client. Selector 8 wraps a serializer in SingletonWrapper, and any
 * other value yields a descriptor array.
 */
package app.scroll

import android.os.Handler
import android.os.Looper
import app.selbevex.fb.activities.download.DownloadFragment
import app.selbevex.fb.activities.home.HomeFragment
import app.selbevex.fb.activities.library.LibraryFragment
import app.selbevex.fb.activities.settings.SettingsFragment
import callbacks.ActionCallback
import com.google.firebase.sessions.SessionDataSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import serial.Defaults
import serial.DescriptorHolder
import serial.EmptyArrays
import serial.SingletonWrapper
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class ProviderFactory(val selector: Int) : ActionCallback {

    /**
     * The holder is not stored, and this constructor always selects 10, which falls to the
     * descriptor-array branch.
     */
    constructor(holder: DescriptorHolder) : this(10)

    override fun compute(): Any? {
        when (selector) {
            0 -> return Unit
            1 -> return Unit
            2 -> return "https://www.facebook.com/saved"
            // The Handler is bound to the main looper, so anything posted through it runs on the
            // UI thread.
            3 -> return Handler(Looper.getMainLooper())
            // ── Fragment factories ───────────────────────────────────────────────────
            4 -> return HomeFragment()
            5 -> return LibraryFragment()
            6 -> return DownloadFragment()
            7 -> return SettingsFragment()
            8 -> {
                val defaults = Defaults.INSTANCE
                return SingletonWrapper(SessionDataSerializer.a)
            }
            9 -> {
                // Connect, read and write timeouts all get the same 15 s before the client is built.
                val builder = OkHttpClient.Builder()
                builder.connectTimeout(15L, TimeUnit.SECONDS)
                builder.readTimeout(15L, TimeUnit.SECONDS)
                builder.writeTimeout(15L, TimeUnit.SECONDS)
                return builder.build()
            }
            else -> {
                // An empty source list falls back to the shared empty array
                val list = ArrayList<SerialDescriptor>(0)
                val collection: Collection<SerialDescriptor>? = if (list.isEmpty()) null else list
                if (collection != null) {
                    return collection.toTypedArray()
                }
                // The same EmptyArrays.DECLARATIONS reference is handed to every caller that lands
                // here.
                return EmptyArrays.DECLARATIONS
            }
        }
    }
}
