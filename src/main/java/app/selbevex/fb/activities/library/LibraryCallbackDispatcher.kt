/*
 * Adapts one ViewPager2 page-change callback to three behaviours chosen by kind, and casts target
 * to the matching type on every event. Kind 0 reacts only to page selection. It writes the
 * selected position into the private "library_navigation" preferences, keyed by the fragment's
 * platform name. Kind 1 calls b(false) on a wz1 for scroll-state changes and selections. Kind 2
 * forwards each event to a list of callbacks in index order, and rethrows a
 * ConcurrentModificationException raised during that dispatch as IllegalStateException.
 */
package app.selbevex.fb.activities.library

import android.content.Context
import android.content.SharedPreferences
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.internal.ads.wz1
import java.util.ConcurrentModificationException

/**
 * Page-change callback whose role is picked by [kind]:
 * 0 stores the selected library tab of a [PlatformLibraryFragment] per platform,
 * 1 forwards to a [wz1] component,
 * 2 fans every event out to a list of callbacks.
 */
class LibraryCallbackDispatcher(
    val kind: Int,
    val target: Any,
) : ViewPager2.OnPageChangeCallback() {

    /**
     * Builds the fan-out variant with an empty list (initial capacity 3) as target, so events do
     * nothing until callbacks are placed in that list.
     */
    constructor() : this(2, ArrayList<ViewPager2.OnPageChangeCallback>(3))

    override fun onPageScrollStateChanged(state: Int) {
        when (kind) {
            // Kind 1 makes the same b(false) call here as on selection. Kind 0, and any kind above
            // 2, ignores scroll-state changes.
            1 -> (target as wz1).b(false)
            2 -> try {
                val callbacks = target as ArrayList<*>
                // Size is read once before the loop, so only the entries present when dispatch
                // starts are visited.
                val size = callbacks.size
                var index = 0
                while (index < size) {
                    val callback = callbacks[index]
                    index++
                    (callback as ViewPager2.OnPageChangeCallback).onPageScrollStateChanged(state)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e,
                )
            }
        }
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        // Only exactly kind 2 handles scroll offsets, so a kind 0 dispatcher touches preferences
        // only on selection.
        when (kind) {
            2 -> try {
                val callbacks = target as ArrayList<*>
                val size = callbacks.size
                var index = 0
                while (index < size) {
                    val callback = callbacks[index]
                    index++
                    (callback as ViewPager2.OnPageChangeCallback).onPageScrolled(position, offset, offsetPixels)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e,
                )
            }
        }
    }

    override fun onPageSelected(position: Int) {
        when (kind) {
            0 -> {
                // Remember the last viewed tab for this platform so the next open restores it.
                val fragment = target as PlatformLibraryFragment
                // MODE_PRIVATE keeps the file to this app. Keying by the platform's name gives
                // each platform its own last tab: selecting page 2 on one platform stores 2 under
                // that name and leaves the others unchanged.
                val sharedPreferences: SharedPreferences =
                    fragment.requireContext().getSharedPreferences("library_navigation", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putInt(fragment.getPlatform().name, position)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a page change does not wait on storage.
                editor.apply()
            }
            1 -> (target as wz1).b(false)
            else -> try {
                val callbacks = target as ArrayList<*>
                val size = callbacks.size
                var index = 0
                while (index < size) {
                    val callback = callbacks[index]
                    index++
                    (callback as ViewPager2.OnPageChangeCallback).onPageSelected(position)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e,
                )
            }
        }
    }
}
