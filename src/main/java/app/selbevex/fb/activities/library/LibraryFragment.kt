/*
 * Keeps the Library tab's chosen platform and shows a single PlatformLibraryFragment for it,
 * inside a container view built in code. The choice is read from the "library_navigation"
 * preferences on attach. onViewCreated compares it with the "platform" argument of any restored
 * child and replaces the child only when they differ. setupPlatformTabs is the one place that
 * builds and commits the child, so calling it again after selectedPlatform changes swaps the
 * screen.
 */
package app.selbevex.fb.activities.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import app.selbevex.fb.R

/**
 * The Library tab. The platform is picked in the activity's platform bar (PlatformSelectionListener);
 * this fragment keeps the choice and shows one PlatformLibraryFragment for it.
 */
class LibraryFragment : Fragment() {

    /**
     * Facebook is the value until onAttach runs; after that, SocialPlatform.fromName decides the
     * value for the stored name, including when none is stored.
     */
    var selectedPlatform: SocialPlatform = SocialPlatform.FACEBOOK

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read here, so the activity sees the stored choice as soon as the fragment is added.
        selectedPlatform = SocialPlatform.fromName(
            context.getSharedPreferences("library_navigation", Context.MODE_PRIVATE).getString("selected_platform", null),
        )
    }

    /**
     * The container's id is the one the child lookup and the replace transaction both use.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(inflater.context).apply { id = R.id.library_platform_host }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored child for the same platform is kept; the platform may have changed while
        // there was no view.
        val current = childFragmentManager.findFragmentById(R.id.library_platform_host)
        // With no child, or a child without arguments, the comparison fails and a new child is
        // created.
        if (current?.arguments?.getString("platform") != selectedPlatform.name) {
            setupPlatformTabs()
        }
    }

    /** Replaces the shown platform screen with one for [selectedPlatform]. */
    fun setupPlatformTabs() {
        val fragment = PlatformLibraryFragment()
        fragment.arguments = Bundle().apply { putString("platform", selectedPlatform.name) }
        // commit only schedules the replace, which runs asynchronously rather than within this
        // call.
        childFragmentManager.beginTransaction()
            .replace(R.id.library_platform_host, fragment)
            .commit()
    }
}
