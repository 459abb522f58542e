// Stand-in for an unidentified library's intent handler that a receiver branch forwards broadcasts to.
package intents

import android.content.Intent

interface IntentProcessor {
    fun process(intent: Intent)
}
