/*
 * Unchecked error built from a fragment, an expected parent fragment that may be null, and a
 * container ID, all written into its message.
 */
package fragment.errors

import androidx.fragment.app.Fragment

class FragmentNestingException(
    fragment: Fragment,
    private val expectedParentFragment: Fragment?,
    private val containerId: Int
) : FragmentException(
    fragment = fragment,
    message = "Attempting to nest fragment $fragment within the view of parent fragment $expectedParentFragment via container with ID $containerId without using parent's childFragmentManager"
)
