// Stand-ins for AndroidX activity internals (ComponentActivity's lifecycle registry and back-invoker observer) as the library branches name them.
package androidx.activity

abstract class ComponentActivityBase {
    abstract val c: Registry

    abstract class Registry {
        abstract fun a(observer: Any?)
    }

    companion object {
        @JvmField
        val P: Any? = null
    }
}

// OnBackPressedDispatcher holder.
class BackPressedDispatcher(val callback: Any?)

// Observer that hands the activity's back-invoked dispatcher to the holder on create.
class BackInvokerObserver(val dispatcher: BackPressedDispatcher, val activity: ComponentActivityBase)

// The activity's merged Runnable; kind 2 is ComponentActivity's fallback for an unhandled back press (BackDispatcherProvider hands it to the dispatcher).
class ActivityRunnable(val kind: Int, val target: Any?) : Runnable {
    /**
     * Does nothing for every kind, unlike ComponentActivity's fallback, which calls
     * Activity.onBackPressed.
     */
    override fun run() {
    }
}
