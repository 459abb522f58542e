package app.scroll

import android.app.Activity
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.library.LibraryFragment2
import activityresult.a_2
import activityresult.b_2
import refresh.CompletionListener

class ResultCallback(
    val fragment: FbFragment,

) : b_2<a_2>, CompletionListener {

    override fun d(result: a_2) {
        // Both flags clear before the branch, so a cancelled or failed action also leaves the
        // fragment able to start another.
        fragment.accountActionInProgress = false
        fragment.accountActionPending = false
        if (result.c == Activity.RESULT_OK) {
            fragment.onAccountActionDone()
            (fragment.hostFragment as? LibraryFragment2)?.stopOtherFragments(fragment)
        } else if (fragment.rootView != null) {
            fragment.updateLoginButton()
            fragment.updateUi()
            (fragment.hostFragment as? LibraryFragment2)?.updateLoginButton()
        }
    }

    override fun onReload() {
        fragment.refreshStories(true)
    }

}
