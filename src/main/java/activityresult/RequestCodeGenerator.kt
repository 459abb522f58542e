package activityresult

import kotlin.random.Random

/**
 * The range is 65536..2147483647. It stays above 0..65535, and 2147418111 + 65536 cannot overflow.
 */
object RequestCodeGenerator : () -> Any {
    // random request code from 65536 up to Int.MAX_VALUE
    override fun invoke(): Any = Random.nextInt(2147418112) + 65536
}
