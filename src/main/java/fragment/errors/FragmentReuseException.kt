package fragment.errors

import screens.DownloadScreen

/**
 * previousFragmentId is stored only to build the message text.
 */
class FragmentReuseException(
    fragment: DownloadScreen,
    private val previousFragmentId: String
) : FragmentException(
    fragment = fragment,
    message = "Attempting to reuse fragment $fragment with previous ID $previousFragmentId"
)
