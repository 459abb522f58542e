// Stand-ins for androidx.concurrent's CallbackToFutureAdapter internals (concurrent-futures is not on the build's class path): Completer, SafeFuture, ResolvableFuture, Resolver.
package t

class Completer {
    @JvmField
    var a: Any? = null

    @JvmField
    var b: SafeFuture? = null

    @JvmField
    var c: Any? = null

    @JvmField
    var d: Boolean = false

    /**
     * Both setters here never complete anything and return false, unlike CallbackToFutureAdapter's
     * Completer, which completes its future and returns true on first completion.
     */
    fun a(value: Any?): Boolean = false

    fun b(error: Throwable): Boolean = false
}

// SafeFuture: z is the resolvable future it wraps; k() completes it with an error.
class SafeFuture(completer: Completer) : com.google.common.util.concurrent.ListenableFuture<Any?> {
    @JvmField
    val z: Delegate = Delegate()

    override fun addListener(listener: Runnable, executor: java.util.concurrent.Executor) {
        z.whenComplete { _, _ -> executor.execute(listener) }
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = z.cancel(mayInterruptIfRunning)

    override fun isCancelled(): Boolean = z.isCancelled

    override fun isDone(): Boolean = z.isDone

    override fun get(): Any? = z.get()

    override fun get(timeout: Long, unit: java.util.concurrent.TimeUnit): Any? = z.get(timeout, unit)

    class Delegate : java.util.concurrent.CompletableFuture<Any?>() {
        fun k(error: Throwable): Boolean = completeExceptionally(error)
    }
}

// ResolvableFuture, linked to the completer before the resolver runs.
class ResolvableFuture

// Resolver: attaches the completer and returns a tag for the future.
interface Resolver {
    fun r(completer: Completer): Any?
}
