/*
 * Reacts to the platform radio group. A checked button that maps to a known platform becomes the
 * fragment's selection and is saved under "selected_platform" in the "library_navigation"
 * preferences. The tabs are rebuilt only while the fragment still has a view.
 */
package ui.listeners

import android.content.Context
import android.widget.RadioGroup
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.LibraryFragment
import app.selbevex.fb.activities.library.SocialPlatform

class PlatformSelectionListener(private val fragment: LibraryFragment) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(
        group: RadioGroup,
        checkedId: Int,
    ) {
        val platform =
            when (checkedId) {
                R.id.platform_facebook -> SocialPlatform.FACEBOOK
                R.id.platform_instagram -> SocialPlatform.INSTAGRAM
                R.id.platform_x -> SocialPlatform.X
                else -> return
            }
        // Checking the already selected platform again does nothing, so no preference write or tab
        // rebuild happens.
        if (platform != fragment.selectedPlatform) {
            fragment.selectedPlatform = platform
            val prefs =
                fragment.requireContext().getSharedPreferences("library_navigation", Context.MODE_PRIVATE)
            val edit = prefs.edit()
            edit.putString("selected_platform", platform.name)
            edit.apply()
            if (fragment.view != null) {
                fragment.setupPlatformTabs()
            }
        }
    }
}
