// Stand-ins for Material's package-private textfield end-icon delegates (clear text, dropdown menu, password toggle), as the library branches name them.
package ia

import android.widget.EditText

abstract class d_2 {
    abstract val i: EditText?
    abstract fun p()
}

abstract class k_2 {
    abstract fun t()
}

abstract class v_2 {
    abstract val f: EditText
    abstract fun p()
}
