// Stand-in for Material's ViewUtils.OnApplyWindowInsetsListener (with its RelativePadding as zl0), as MultiTypeHandler implements it.
package insets

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.internal.ads.zl0

interface InsetsCallback {
    fun applyWindowInsets(view: View, insets: WindowInsetsCompat, padding: zl0): WindowInsetsCompat
}
