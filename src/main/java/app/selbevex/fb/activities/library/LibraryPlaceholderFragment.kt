package app.selbevex.fb.activities.library

import androidx.fragment.app.Fragment

/** An empty Library page; its button (ClickDispatcher 3) switches to the Home tab. */
class LibraryPlaceholderFragment : Fragment()
