// Stand-ins for Guava's package-private AggregateFuture state and MoreExecutors decorators, as the library branches name them.
package com.google.common.util.concurrent

import com.google.common.collect.ImmutableCollection

// MoreExecutors' listening decorators for scheduled and plain executor services.
class ScheduledListeningDecorator(val delegate: java.util.concurrent.ScheduledExecutorService)

class ListeningDecorator(val delegate: java.util.concurrent.ExecutorService)

abstract class f0_2 {
    abstract fun t(future: ListenableFuture<*>)

    abstract fun q(values: ImmutableCollection<*>?)
}

// The AbstractFuture family as the measurement job sequencer uses it: b() adds a listener, o() sets the future.
abstract class k0_2 : ListenableFuture<Any?> {
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false

    override fun isCancelled(): Boolean = false

    override fun isDone(): Boolean = false

    override fun get(): Any? = null

    override fun get(timeout: Long, unit: java.util.concurrent.TimeUnit): Any? = null

    override fun addListener(listener: Runnable, executor: java.util.concurrent.Executor) {
    }
}

open class s_2 : k0_2() {
    fun b(listener: Runnable, executor: java.util.concurrent.Executor) = addListener(listener, executor)

    fun o(future: ListenableFuture<*>?): Boolean = false
}

// SettableFuture.
class f1_2 : s_2()

// An immediate cancelled future; F is the shared instance.
class r0_2 : s_2() {
    companion object {
        @JvmField
        val F: r0_2? = null
    }
}

// The job the sequencer starts with.
abstract class z_2

// DirectExecutor.
class g0_2 private constructor() : java.util.concurrent.Executor {
    override fun execute(command: Runnable) = command.run()

    companion object {
        @JvmField
        val INSTANCE = g0_2()
    }
}

// ExecutionSequencer's sequential executor.
class e1_2(val executor: java.util.concurrent.Executor) : java.util.concurrent.Executor {
    override fun execute(command: Runnable) = executor.execute(command)
}

// TrustedListenableFutureTask; G is its running task.
class i1_2 : k0_2(), Runnable {
    @JvmField
    var G: Any? = null

    override fun run() {
    }
}

// TrustedFutureInterruptibleTask.
class g1_2(val future: i1_2, val callable: Any?)

// Futures.catchingAsync.
object q0_2 {
    @JvmStatic
    fun a(input: ListenableFuture<*>, exceptionType: Class<*>, fallback: Any?, executor: java.util.concurrent.Executor): k0_2 = f1_2()
}
