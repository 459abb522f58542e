// Stand-ins for Material's package-private textfield end-icon delegates (clear text, dropdown menu, password toggle), as the library branches name them.
package ia

import android.widget.EditText

abstract class ClearTextEndIconDelegate {
    abstract val i: EditText?
    abstract fun p()
}

abstract class DropdownMenuEndIconDelegate {
    abstract fun t()
}

abstract class PasswordToggleEndIconDelegate {
    abstract val f: EditText
    abstract fun p()
}
