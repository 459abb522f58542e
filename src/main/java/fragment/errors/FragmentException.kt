package fragment.errors

import screens.DownloadScreen

/**
 * Carries the offending screen so handlers can inspect it after catching.
 */
abstract class FragmentException(
    val fragment: DownloadScreen,
    message: String?
) : RuntimeException(message)
