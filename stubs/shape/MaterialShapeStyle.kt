// Stand-ins for Material's ShapeAppearanceModel builder and AbsoluteCornerSize as MultiTypeHandler.fromStyleRes names them.
package shape

import android.content.Context

class FixedCornerSize(val size: Int)

class ShapeStyle private constructor() {
    fun build(): ShapeStyle = this

    companion object {
        /**
         * Ignores every argument; Material's builder reads the style.
         */
        @JvmStatic
        fun fromStyle(context: Context, shapeAppearanceResId: Int, overlayResId: Int, defaultCornerSize: FixedCornerSize): ShapeStyle = ShapeStyle()
    }
}
