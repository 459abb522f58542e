/*
 * Shows the help screen by inflating the help layout, checking that its toolbar child exists,
 * wrapping both in ActivityHelpBinding and making that toolbar the action bar, whose up arrow
 * closes the activity.
 */
package app.selbevex.fb.activities.help

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBindings
import app.selbevex.fb.R
import callbacks.CallbackDispatcher
import com.google.android.material.appbar.MaterialToolbar
import databinding.ActivityHelpBinding

class HelpActivity : AppCompatActivity() {
    lateinit var binding: ActivityHelpBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        // The layout is inflated with no parent, so the root gets its final layout parameters from
        // setContentView below.
        val view = layoutInflater.inflate(R.layout.activity_help, null, false)
        val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.help_toolbar)
        // A missing toolbar fails at once with the resource name of the ID rather than later at
        // setSupportActionBar.
        if (toolbar == null) {
            val resourceName = view.resources.getResourceName(R.id.help_toolbar)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // The root must be a ConstraintLayout; it is passed twice because the binding takes it
        // both as root and as main.
        val layout = view as ConstraintLayout
        binding = ActivityHelpBinding(layout, toolbar, layout)
        setContentView(layout)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.toolbar.setNavigationOnClickListener { finish() }
        // Edge-to-edge drawing is enabled above, so window insets on the root are routed to
        // CallbackDispatcher with code 10.
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, CallbackDispatcher(10, this))
    }
}
