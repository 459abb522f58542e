// Stand-ins for Guava's package-private AggregateFuture state and MoreExecutors decorators, as the library branches name them.
package com.google.common.util.concurrent

import com.google.common.collect.ImmutableCollection

// MoreExecutors' listening decorators for scheduled and plain executor services.
class ScheduledListeningDecorator(val delegate: java.util.concurrent.ScheduledExecutorService)

class ListeningDecorator(val delegate: java.util.concurrent.ExecutorService)

abstract class AggregatingFuture {
    abstract fun t(future: ListenableFuture<*>)

    abstract fun q(values: ImmutableCollection<*>?)
}

// The AbstractFuture family as the measurement job sequencer uses it: b() adds a listener, o() sets the future.
abstract class FutureBase : ListenableFuture<Any?> {
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false

    override fun isCancelled(): Boolean = false

    override fun isDone(): Boolean = false

    /**
     * This returns null at once and isDone stays false, while Guava's futures block until a value
     * is set.
     */
    override fun get(): Any? = null

    override fun get(timeout: Long, unit: java.util.concurrent.TimeUnit): Any? = null

    /**
     * The listener is dropped and never runs, unlike Guava, which runs it once the future
     * completes.
     */
    override fun addListener(listener: Runnable, executor: java.util.concurrent.Executor) {
    }
}

open class TrustedFuture : FutureBase() {
    fun b(listener: Runnable, executor: java.util.concurrent.Executor) = addListener(listener, executor)

    /**
     * The given future is ignored and false is returned, so nothing is ever set.
     */
    fun o(future: ListenableFuture<*>?): Boolean = false
}

// SettableFuture.
class SettableResultFuture : TrustedFuture()

// An immediate cancelled future; F is the shared instance.
class CancelledFuture : TrustedFuture() {
    companion object {
        @JvmField
        val F: CancelledFuture? = null
    }
}

// The job the sequencer starts with.
abstract class SequencedJob

// DirectExecutor.
class InlineExecutor private constructor() : java.util.concurrent.Executor {
    override fun execute(command: Runnable) = command.run()

    companion object {
        @JvmField
        val INSTANCE = InlineExecutor()
    }
}

// ExecutionSequencer's sequential executor.
class SerialExecutor(val executor: java.util.concurrent.Executor) : java.util.concurrent.Executor {
    override fun execute(command: Runnable) = executor.execute(command)
}

// TrustedListenableFutureTask; G is its running task.
class TrustedFutureTask : FutureBase(), Runnable {
    @JvmField
    var G: Any? = null

    override fun run() {
    }
}

// TrustedFutureInterruptibleTask.
class TrustedFutureInterruptibleTask(val future: TrustedFutureTask, val callable: Any?)

// Futures.catchingAsync.
object CatchingFutures {
    @JvmStatic
    fun a(input: ListenableFuture<*>, exceptionType: Class<*>, fallback: Any?, executor: java.util.concurrent.Executor): FutureBase = SettableResultFuture()
}
