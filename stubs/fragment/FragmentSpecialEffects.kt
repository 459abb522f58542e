// Stand-ins for AndroidX fragment's special-effects operation internals (not public in the served library).
package fragment

import android.view.View

abstract class EffectOperation {
    abstract val fragment: Target
    abstract val finalState: Int

    abstract class Target {
        abstract val rootView: View
    }
}

abstract class EffectsController

object ViewStates {
    @JvmStatic
    fun applyState(view: View, state: Int) {
    }
}
