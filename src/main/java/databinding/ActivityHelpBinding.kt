package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.MaterialToolbar

/** The views of layout/activity_help; its root is also the content view the insets go to. */
class ActivityHelpBinding(
    val root: ConstraintLayout,
    val toolbar: MaterialToolbar,
    val main: ConstraintLayout
)
