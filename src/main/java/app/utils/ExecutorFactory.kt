package app.utils

import java.util.concurrent.Executor
import kotlinx.coroutines.l0_2
import app.crashreport.n_2
import xa.r_2

/**
 * Component factory that wraps the [Executor] registered under the qualifier selected by [index].
 */
public class ExecutorFactory : xa.d_2 {
    public val index: Int

    public constructor(index: Int) {
        this.index = index
    }

    override fun o(container: n_2): Any {
        // Index selects the qualifier: 0 is wa.a_2, 1 is wa.c_2, 2 is wa.b_2, and any other value,
        // including negatives, is wa.d_2.
        val executor: Executor = when (index) {
            0 -> {
                container.h(
                    r_2(
                        wa.a_2::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }

            1 -> {
                container.h(
                    r_2(
                        wa.c_2::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }

            2 -> {
                container.h(
                    r_2(
                        wa.b_2::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }

            else -> {
                container.h(
                    r_2(
                        wa.d_2::class.java,
                        Executor::class.java,
                    ),
                ) as Executor
            }
        }
        return l0_2(executor)
    }

    /**
     * Presets pair names with indexes. UI_THREAD uses 3, which reaches the else branch.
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
