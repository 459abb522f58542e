// Stand-ins for AndroidX activity internals (ComponentActivity's lifecycle registry and back-invoker observer) as the library branches name them.
package androidx.activity

abstract class r_2 {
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
class l0_2(val callback: Any?)

// Observer that hands the activity's back-invoked dispatcher to the holder on create.
class h(val dispatcher: l0_2, val activity: r_2)

// The activity's merged Runnable; kind 2 is ComponentActivity's fallback for an unhandled back press (BackDispatcherProvider hands it to the dispatcher).
class d_2(val kind: Int, val target: Any?) : Runnable {
    override fun run() {
    }
}
