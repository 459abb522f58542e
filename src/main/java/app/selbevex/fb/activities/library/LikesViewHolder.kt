package app.selbevex.fb.activities.library

import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import recycler.ItemHolder

class LikesViewHolder(
    val owner: LikesAdapter,
    val binding: com.google.android.gms.ads.nonagon.signalgeneration.g0_2,
) : ItemHolder(binding.z as ConstraintLayout) {

    /**
     * One RequestManager per holder, tied to the row's view, so its loads follow the lifecycle of
     * the host containing that view.
     */
    val requestManager: RequestManager =
        Glide.with(binding.z as ConstraintLayout)
}
