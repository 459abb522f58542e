/*
 * Pairs a Lifecycle with a mutable list of untyped entries.
 */
package activityresult

import androidx.lifecycle.Lifecycle
import java.util.ArrayList

class LifecycleHolder(val lifecycle: Lifecycle) {
    val entries = ArrayList<Any>()
}
