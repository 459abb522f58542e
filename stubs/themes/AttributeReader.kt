// Stand-in for Material's MaterialResources.getColorStateList (internal to the served Material), as MultiTypeHandler.fromStyleRes calls it.
package themes

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray

object AttributeReader {
    /**
     * Skips Material's AppCompatResources resource lookup.
     */
    @JvmStatic
    fun readColors(context: Context, attributes: TypedArray, index: Int): ColorStateList? = attributes.getColorStateList(index)
}
