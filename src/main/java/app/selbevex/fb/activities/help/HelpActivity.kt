package app.selbevex.fb.activities.help

import android.os.Bundle
import androidx.activity.n0_2
import androidx.activity.o0_2
import androidx.activity.t_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.h0_2
import app.selbevex.fb.R
import bindings.ViewBindingHolder
import com.google.android.material.appbar.MaterialToolbar
import common.AppUtils
import g.h
import insets.InsetsListener

/**
 * Hosts the help screen: a toolbar with a back button that closes the activity.
 */
class HelpActivity : h() {
    lateinit var binding: ViewBindingHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        t_2.a(this, o0_2(0, 0, 2, n0_2.A), 2)
        val view = layoutInflater.inflate(R.layout.activity_help, null, false)
        // Fails fast if the layout has no help toolbar, naming the missing resource ID in the
        // exception.
        val toolbar = AppUtils.findChildViewById(view, R.id.help_toolbar) as MaterialToolbar?
        if (toolbar == null) {
            val resourceName = view.resources.getResourceName(R.id.help_toolbar)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // The root ConstraintLayout is passed to the binding as both the root and the content
        // view.
        val layout = view as ConstraintLayout
        binding = ViewBindingHolder(layout, toolbar, layout, 28)
        setContentView(layout)

        u(binding.toolbarView as MaterialToolbar)
        val actionBar = l()
        actionBar?.S(true)

        (binding.toolbarView as MaterialToolbar).setNavigationOnClickListener { finish() }
        // The insets listener goes on the root content view.
        h0_2.u(binding.contentView as ConstraintLayout, InsetsListener(10, this))
    }
}
