/*
 * A VideoView that shrinks one side so that its width/height matches aspectRatio within the given
 * size. It falls back to the default measuring when the ratio is not positive or a size is zero.
 */
package app.selbevex.fb.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

import kotlin.math.roundToInt

class AspectRatioVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : VideoView(context, attrs, defStyleAttr) {

    var aspectRatio: Float = 0f

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width  = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)
        if (aspectRatio <= 0f || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // For example, in 1000×1000 with a ratio of 16/9 (about 1.78), the ratio is greater than
        // 1, so height = 1000/1.78 ≈ 563.
        if (aspectRatio > width.toFloat() / height) {
            height = (width / aspectRatio).roundToInt()
        } else {
            width  = (height * aspectRatio).roundToInt()
        }
        setMeasuredDimension(width, height)
    }
}
