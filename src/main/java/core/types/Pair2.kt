/*
 * Untyped serializable pair that prints as (first, second) instead of the data-class form.
 */
package core.types

import java.io.Serializable

data class Pair2 (
    val first : Any? ,
    val second: Any?
) : Serializable {
    override fun toString(): String {
        return "($first, $second)"
    }
}
