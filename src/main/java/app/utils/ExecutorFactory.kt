/*
 * Turns one of the Executors that a Firebase component container holds under a qualifier into a
 * coroutine dispatcher. The integer given at construction picks the qualifier, and the companion
 * keeps four shared instances built with 0 to 3. On each create call the container is asked for
 * the qualified Executor and the result is wrapped with asCoroutineDispatcher. The declared return
 * type is Any, but the value is always a CoroutineDispatcher.
 */
package app.utils

import java.util.concurrent.Executor
import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Component factory that wraps the [Executor] registered under the qualifier selected by [index].
 */
public class ExecutorFactory : ComponentFactory<Any> {
    /**
     * The only state, fixed at construction; it alone decides which qualifier create asks the
     * container for.
     */
    public val index: Int

    public constructor(index: Int) {
        this.index = index
    }

    override fun create(container: ComponentContainer): Any {
        // Index selects the qualifier: 0 is Background, 1 is Blocking, 2 is Lightweight, and any other
        // value, including negatives, is UiThread.
        val executor: Executor = when (index) {
            0 -> {
                container.get(
                    Qualified(
                        Background::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }

            1 -> {
                container.get(
                    Qualified(
                        Blocking::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }

            2 -> {
                container.get(
                    Qualified(
                        Lightweight::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }

            else -> {
                container.get(
                    Qualified(
                        UiThread::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }
        }
        // Callers get a dispatcher that runs coroutines on the looked-up executor, not the
        // Executor itself.
        return executor.asCoroutineDispatcher()
    }

    /**
     * UI_THREAD uses 3, which reaches the else branch; any index other than 0, 1 or 2 would pick
     * the same qualifier.
     */
    public companion object {
        @JvmField
        public val BACKGROUND: ExecutorFactory = ExecutorFactory(0)

        @JvmField
        public val BLOCKING: ExecutorFactory = ExecutorFactory(1)

        @JvmField
        public val LIGHTWEIGHT: ExecutorFactory = ExecutorFactory(2)

        @JvmField
        public val UI_THREAD: ExecutorFactory = ExecutorFactory(3)
    }
}
