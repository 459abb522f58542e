/*
 * Relays an account-flow activity result and swipe-to-refresh gestures to one FbFragment. On
 * success it also reaches the parent PlatformLibraryFragment, when there is one.
 */
package app.scroll

import android.app.Activity
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.library.PlatformLibraryFragment
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class ResultCallback(
    val fragment: FbFragment,

) : ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {

    override fun onActivityResult(result: ActivityResult) {
        // Both flags are cleared before the result code is checked, so success and failure alike
        // end the pending account action.
        fragment.accountActionInProgress = false
        fragment.accountActionPending = false
        if (result.resultCode == Activity.RESULT_OK) {
            fragment.onLoginResult()
            (fragment.parentFragment as? PlatformLibraryFragment)?.stopOtherFragments(fragment)
        } else if (fragment.view != null) {
            // After a failure the UI is refreshed only while the fragment's view exists.
            fragment.updateLoginButton()
            fragment.updateUi()
            (fragment.parentFragment as? PlatformLibraryFragment)?.updateLoginButton()
        }
    }

    override fun onRefresh() {
        fragment.refreshStories(true)
    }

}
