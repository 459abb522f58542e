/*
 * Unchecked error naming a fragment and its earlier ID; both appear in the message text.
 */
package fragment.errors

import androidx.fragment.app.Fragment

class FragmentReuseException(
    fragment: Fragment,
    private val previousFragmentId: String
) : FragmentException(
    fragment = fragment,
    message = "Attempting to reuse fragment $fragment with previous ID $previousFragmentId"
)
