// Stand-ins for media3's CEA SEI reader callbacks as the merged callback class uses them.
package sei

import mediautil.ParsableBytes

interface SeiConsumer {
    fun consume(timeUs: Long, data: ParsableBytes)
}

object SeiUtils {
    /**
     * Both do nothing; media3's CeaUtil writes samples to the outputs.
     */
    @JvmStatic
    fun consumeOne(timeUs: Long, data: ParsableBytes, outputs: Any?) {
    }

    @JvmStatic
    fun consumeAll(timeUs: Long, data: ParsableBytes, outputs: Any?) {
    }
}
